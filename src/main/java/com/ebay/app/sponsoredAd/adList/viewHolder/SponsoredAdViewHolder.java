/*
 * Supplies an ad list view holder that ignores the ad it is bound to and reports the EMPTY display
 * type.
 */
package com.ebay.app.sponsoredAd.adList.viewHolder;

import android.view.View;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.cards.BaseAdViewHolder;
import com.ebay.app.common.models.AdInterface;

public class SponsoredAdViewHolder extends BaseAdViewHolder<AdInterface> {
    public SponsoredAdViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Binding writes nothing into the item view, whatever ad is given.
     */
    @Override
    public void bind(AdInterface ad) {

    }

    @Override
    public AdListRecyclerViewAdapter.DisplayType getDisplayType() {
        return AdListRecyclerViewAdapter.DisplayType.EMPTY;
    }
}
