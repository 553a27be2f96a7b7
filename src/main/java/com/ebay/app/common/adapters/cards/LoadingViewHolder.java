/*
 * Stands for the ad list's loading indicator row; it carries no data, so only its
 * LOADING_INDICATOR display type sets it apart.
 */
package com.ebay.app.common.adapters.cards;

import android.view.View;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.models.AdInterface;

/**
 * View holder for loading indicator items.
 */
public class LoadingViewHolder extends BaseAdViewHolder<AdInterface> {

    public LoadingViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public AdListRecyclerViewAdapter.DisplayType getDisplayType() {
        return AdListRecyclerViewAdapter.DisplayType.LOADING_INDICATOR;
    }

    /**
     * The item is ignored, so any value, null included, is accepted.
     */
    @Override
    public void bind(AdInterface item) {

    }
}
