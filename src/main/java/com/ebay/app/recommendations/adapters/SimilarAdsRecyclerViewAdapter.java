/*
 * Adapter for a capped, non-paged stripe of similar ads. Each delivery replaces the whole list,
 * and the adapter never reports more ads to load. The stripe display type gets its own
 * fixed-height card layout, while every other type uses the parent adapter's view holders.
 */
package com.ebay.app.recommendations.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.ebay.app.R;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.cards.BaseAdViewHolder;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.home.adapters.MaxAdsAdapter;

import java.util.List;

public class SimilarAdsRecyclerViewAdapter extends MaxAdsAdapter {

    public SimilarAdsRecyclerViewAdapter(Context context,
                                         BaseRecyclerViewAdapter.ItemInteractionListener itemInteractionListener,
                                         AdRepository adRepository,
                                         AdListRecyclerViewAdapter.DisplayType displayType,
                                         int maxAdsToShown,
                                         GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        super(context, itemInteractionListener, adRepository, displayType, maxAdsToShown, spanSizeLookup);
    }


    @Override
    public void onDeliverAdsList(List<Ad> adList, boolean hasMoreAds) {
        // These ads are not paged; they are always replaced with the new set of ads. Clear the old ones first so
        // they are not briefly shown before the new ones arrive.
        mAdList.clear();
        super.onDeliverAdsList(adList, hasMoreAds);
    }

    @Override
    public BaseAdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view type is a DisplayType ordinal, so it is mapped back by array index. A view type
        // outside the enum's range throws ArrayIndexOutOfBoundsException.
        AdListRecyclerViewAdapter.DisplayType displayType = AdListRecyclerViewAdapter.DisplayType.values()[viewType];
        switch (displayType) {
            case HOME_SCREEN_STRIPE_IN_CARD:
                // attachToRoot is false because RecyclerView attaches item views itself. The
                // parent is passed only so the layout params resolve against it.
                View v = LayoutInflater.from(mContext).inflate(R.layout.similar_items_ad_stripe_item_fixed_height, parent, false);
                return getClassifiedAdHolder(v, mItemInteractionListener);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public boolean canLoadMore() {
        // Reports that this stripe has no further page of ads to load.
        return false;
    }
}
