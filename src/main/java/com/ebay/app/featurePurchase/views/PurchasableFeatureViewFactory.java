/*
 * Inflates detached PurchasableFeatureView rows from a layout using the context given at
 * construction.
 */
package com.ebay.app.featurePurchase.views;

import android.content.Context;
import android.view.LayoutInflater;

import com.ebay.app.R;

public class PurchasableFeatureViewFactory {

    private Context context;

    public PurchasableFeatureViewFactory(Context context) {
        this.context = context;
    }

    public PurchasableFeatureView createView() {
        LayoutInflater viewFactory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast requires the layout's root element to be a PurchasableFeatureView; with a null
        // parent, the root's layout params are not generated.
        return (PurchasableFeatureView) viewFactory.inflate(R.layout.purchasable_feature_factory_view, null, false);
    }
}
