/*
 * Stripe layout whose adapter shows ads in the with-price card display type. Everything else,
 * including the ad count and the 8dp padding, comes from StripeHomeLayout.
 */
package com.ebay.app.home.layouts;

import android.content.Context;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.home.adapters.MaxAdsAdapter;

public class StripeWithPriceHomeLayout extends StripeHomeLayout {


    @Override
    public BaseRecyclerViewAdapter getAdapter(BaseRecyclerViewAdapter.ItemInteractionListener actionListener) {
        return createAdapter(actionListener);
    }

    public StripeWithPriceHomeLayout(Context context, AdRepository adsRepository) {
        // Defaults to 7 ads, the same as StripeHomeLayout.
        this(context,adsRepository, 7);
    }

    public StripeWithPriceHomeLayout(Context context, AdRepository adsRepository, int maxAdCount) {
        super(context, adsRepository, maxAdCount);
    }

    @Override
    public MaxAdsAdapter createAdapter(BaseRecyclerViewAdapter.ItemInteractionListener actionListener) {
        // Only the display type differs from the parent's createAdapter. The shared adapter field
        // is filled once and reused, so the first listener passed is the one kept.
        if(adapter == null) {
            adapter = new MaxAdsAdapter(getContext(),
                    actionListener,
                    adsProvider,
                    AdListRecyclerViewAdapter.DisplayType.HOME_SCREEN_STRIPE_WITH_PRICE_IN_CARD,
                    spanCount,
                    getSpanSizeLookUp());
        }
        return adapter;
    }
}
