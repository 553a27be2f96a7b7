/*
 * Stripe-with-price layout capped at 7 ads whose adapter is created and resumed during
 * construction. Later getAdapter calls return that same adapter and ignore their listener
 * argument.
 */
package com.ebay.app.home.layouts;

import android.content.Context;

import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.profile.AdRepository;

public class ResumingStripeHomeLayout extends StripeWithPriceHomeLayout {

    public ResumingStripeHomeLayout(Context context, AdRepository adsRepository, BaseRecyclerViewAdapter.ItemInteractionListener actionListener) {
        super(context, adsRepository, 7);
        createAdapter(actionListener).resume();
    }
}
