package com.ebay.app.favorites.adapters;

import android.app.Activity;
import android.view.View;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.SrpAdsAdapter;
import com.ebay.app.common.adapters.cards.AdViewHolder;
import com.ebay.app.common.fragments.BaseAdListFragment;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.favorites.adapters.holders.FavoritesAdHolder;

import java.util.List;

/**
 * Adapter to display favorited ads. Shows "Ad Not Available" for removed ad.
 */
public class FavoritesAdapter extends SrpAdsAdapter {
    /**
     * Favorites use their own holder so ads that have ended render as unavailable.
     */
    @Override
    protected AdViewHolder getClassifiedAdHolder(View v, BaseRecyclerViewAdapter.ItemInteractionListener clickListener) {
        return createAdHolder(v, clickListener);
    }

    public FavoritesAdapter(BaseAdListFragment fragment, AdRepository adRepository, AdListRecyclerViewAdapter.DisplayType displayType, BaseRecyclerViewAdapter.ActivationMode activationMode) {
        super(fragment, adRepository, AdListRecyclerViewAdapter.PageType.FAVORITES, displayType, activationMode);
    }

    protected FavoritesAdHolder createAdHolder(View v, BaseRecyclerViewAdapter.ItemInteractionListener clickListener) {
        return new FavoritesAdHolder(v, this, clickListener);
    }

    /**
     * Receive new ads from a data fetch and save locally.
     */
    @Override
    public void onDeliverAdsList(List<Ad> ads, boolean canLoadMore) {
        // Delivery may arrive off the main thread, so view work is posted to it. mContext must be
        // an Activity, or the cast throws.
        super.onDeliverAdsList(ads, canLoadMore);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Appending is tried only once pagination has ended.
                if (!mAdRepository.canLoadMore()) {
                    tryAppendAd();
                }
            }
        });
    }

    /**
     * When an ad is added, insert it at its position and refresh the pagination state
     */
    @Override
    public void onAdAdded(final int position, final Ad ad) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addAtPosition(ad, position);
                // Read after the insert so the footer reflects the repository's current state.
                boolean canLoadMore = mAdRepository.canLoadMore();
                setMoreItemsAvailable(canLoadMore);

                // Pagination has ended and the added ad is the last one: try to append another Ad
                if (!canLoadMore && position == mAdRepository.getTotalSize() - 1) {
                    tryAppendAd();
                }
            }
        });
    }
}
