/*
 * Lists ads from an AdRepository as stripe tiles, with one layout and one view type for every
 * position. Each delivered list replaces the shown ads on the UI thread, after removing top ads
 * unless setFilterTopAds(true) was called, and is cut to the first maxAds entries; paging is off.
 */
package com.ebay.app.home.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ebay.app.R;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.PagedAdListAdapter;
import com.ebay.app.common.adapters.cards.BaseAdViewHolder;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.utils.functional.Function;

import java.util.Iterator;
import java.util.List;

public class StripeAdAdapter extends PagedAdListAdapter {
    /**
     * While false, top ads are stripped from each delivery; true keeps them.
     */
    private boolean filterTopAds = false;
    /**
     * Upper bound per delivery; set through setMaxAds.
     */
    private int maxAds = 8;

    public StripeAdAdapter(BaseFragment fragment, AdRepository adRepository) {
        super(fragment.getActivity(), fragment, adRepository, AdListRecyclerViewAdapter.DisplayType.AD_STRIPE_TILE, ActivationMode.NONE);
        // Registers this adapter to hear ad updates from the repository.
        mAdRepository.addAdUpdatedListener(this);
    }

    @Override
    public BaseAdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored; every row uses the stripe item layout.
        return getClassifiedAdHolder(LayoutInflater.from(mContext).inflate(R.layout.ad_stripe_item, parent, false), mItemInteractionListener);
    }

    @Override
    public int getItemViewType(int position) {
        return DisplayType.AD_STRIPE_TILE.ordinal();
    }

    @Override
    public void onDeliverAdsList(final List<Ad> ads, boolean hasSearchResults) {
        // A null context drops the delivery; otherwise the context must be an Activity for the
        // cast.
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing and refilling happen inside one runnable, so no frame sees a
                    // half-built list.
                    mAdList.clear();
                    if (!isFilterTopAds()) {
                        // Top ads are removed from the delivered list itself, in place.
                        removeMatchingAds(ads, new Function<Ad, Boolean>() {
                            @Override
                            public Boolean apply(Ad ad) {
                                return ad.isTopAd();
                            }
                        });
                    }
                    // With 10 ads and maxAds 8, the first 8 are added; with 5, all are.
                    if (ads.size() > maxAds) {
                        mAdList.addAll(ads.subList(0, maxAds));
                    } else {
                        mAdList.addAll(ads);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    private boolean isFilterTopAds() {
        return filterTopAds;
    }

    public void setFilterTopAds(boolean filterTopAds) {
        this.filterTopAds = filterTopAds;
    }

    private void removeMatchingAds(List<Ad> ads, Function<Ad, Boolean> predicate) {
        // Removing through the iterator avoids a ConcurrentModificationException; the list must
        // support removal.
        Iterator<Ad> iterator = ads.iterator();
        while (iterator.hasNext()) {
            if (predicate.apply(iterator.next())) {
                iterator.remove();
            }
        }
    }

    public void setMaxAds(int maxAds) {
        // Takes effect at the next delivery; the current list is not trimmed.
        this.maxAds = maxAds;
    }

    @Override
    public boolean canLoadMore() {
        // This adapter should not LoadNextPage
        return false;
    }
}
