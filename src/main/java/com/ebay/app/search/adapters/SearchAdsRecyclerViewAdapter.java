/*
 * Extends the search-results ad adapter. It can drop delivered ad pages depending on the
 * repository, adds an extended-search-info row type, logs the type of each ad that is bound, and
 * sends a feedback event when the list is scrolled past twenty ads. All other list behaviour comes
 * from SrpAdsAdapter.
 */
package com.ebay.app.search.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.app.R;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.SrpAdsAdapter;
import com.ebay.app.common.adapters.cards.BaseAdViewHolder;
import com.ebay.app.common.adapters.cards.ExtendedSearchInfoViewHolder;
import com.ebay.app.common.apptentive.ApptentiveStateStore;
import com.ebay.app.common.fragments.BaseAdListFragment;
import com.ebay.app.common.models.AdInterface;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.search.cache.SearchAdRepository;
import com.ebay.app.sponsoredAd.models.SponsoredAd;

import java.util.List;

public class SearchAdsRecyclerViewAdapter extends SrpAdsAdapter {

    public SearchAdsRecyclerViewAdapter(BaseAdListFragment fragment, AdRepository adRepository, AdListRecyclerViewAdapter.PageType adPageType, AdListRecyclerViewAdapter.DisplayType displayType,
                                        BaseRecyclerViewAdapter.ActivationMode activationMode) {
        super(fragment, adRepository, adPageType, displayType, activationMode);
    }

    @Override
    public void onDeliverAdsList(List<Ad> adList, boolean isLoadingMoreAds) {
        // New ads reach the list only when enforceMemoryLimit returns false. This holds for any
        // repository that is not a SearchAdRepository, and for a SearchAdRepository whose
        // shouldLoadMore returns false.
        if(!enforceMemoryLimit()) {
            super.onDeliverAdsList(adList, isLoadingMoreAds);
        }
    }

    @Override
    public BaseAdViewHolder onCreateViewHolder(ViewGroup parent, int typeIndex) {
        AdListRecyclerViewAdapter.DisplayType displayType = AdListRecyclerViewAdapter.DisplayType.values()[typeIndex];
        // The typeIndex is an ordinal of the shared DisplayType enum. Only the extended-info type
        // is inflated here, and all other types go to the parent.
        if (displayType == AdListRecyclerViewAdapter.DisplayType.EXTENDED_SEARCH_INFO) {
            View row = LayoutInflater.from(mContext)
                    .inflate(R.layout.ad_list_extended_search_info_ab_test, parent, false);
            return new ExtendedSearchInfoViewHolder(row);
        }

        return super.onCreateViewHolder(parent, typeIndex);
    }

    @Override
    public void onBindViewHolder(BaseAdViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Positions outside mAdList, or a null list, give no ad, so no log line is written for
        // those rows.
        final AdInterface ad = mAdList != null && position >= 0 && position < mAdList.size() ? mAdList.get(position) : null;

        if (ad != null) {
            String adType = ad.getAdProvider().toString();
            // For sponsored ads the logged type is the placement instead of the provider.
            if (ad instanceof SponsoredAd) {
                adType = ((SponsoredAd) ad).getParamData().getSponsoredAdPlacement().toString();
            }

            Log.d("SearchResultsList", "Ad type: " + adType + " shown at index: " + position + ", list size: " + mAdList.size());
        }
    }

    private boolean enforceMemoryLimit() {
        if (mAdRepository instanceof SearchAdRepository) {
            return ((SearchAdRepository)mAdRepository).shouldLoadMore();
        }
        return false;
    }

    @Override
    protected void sendApptentiveEvent(int maxVisiblePosition) {
        // The event fires only when the largest visible position is exactly 21 and the state store
        // reports it as due. The flag is then stored, so it stays tied to that state.
        if (maxVisiblePosition == 21 && ApptentiveStateStore.getInstance().isTwentyAdsDue(mContext)) {
            Apptentive.engage(mContext, "Scroll_20_ads");
            ApptentiveStateStore.getInstance().setScrolledTwentyAds(mContext, true);
        }
    }
}
