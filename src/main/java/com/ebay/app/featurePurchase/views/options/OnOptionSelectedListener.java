/*
 * Callback for a feature being chosen or the selection being cleared.
 */
package com.ebay.app.featurePurchase.views.options;

import com.ebay.app.featurePurchase.models.PurchasableFeature;

public interface OnOptionSelectedListener {
    void onFeatureSelected(PurchasableFeature feature);
    void onSelectionCleared();
}
