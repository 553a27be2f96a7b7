/*
 * Search stripe card that builds a StripeWithPriceHomeLayout in place of the plain stripe layout.
 * The layout is created lazily in the shared adapter field and returned as its StripeHomeLayout
 * parent type.
 */
package com.ebay.app.home.models;

import android.content.Context;

import com.ebay.app.home.layouts.HomeLayout;
import com.ebay.app.home.layouts.StripeHomeLayout;
import com.ebay.app.home.layouts.StripeWithPriceHomeLayout;

public abstract class SearchStripeWidgetVariant extends SearchStripeWidget {

    @Override
    public HomeLayout createController(Context context) {
        return getController(context);
    }

    @Override
    public StripeHomeLayout getController(Context context) {
        if (adapter == null) {
            adapter = new StripeWithPriceHomeLayout(context, getAdRepository());
        }

        return (StripeHomeLayout) adapter;
    }
}
