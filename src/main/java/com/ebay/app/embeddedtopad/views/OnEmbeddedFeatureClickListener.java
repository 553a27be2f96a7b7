/*
 * Receives the feature chosen in an embedded feature selector.
 */
package com.ebay.app.embeddedtopad.views;

import com.ebay.app.featurePurchase.models.PurchasableFeature;

public interface OnEmbeddedFeatureClickListener {
    void onFeatureSelected(PurchasableFeature feature);
}
