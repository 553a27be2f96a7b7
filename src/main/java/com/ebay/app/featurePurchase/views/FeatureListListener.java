/*
 * Callback receiving the purchasable features loaded for a given type string.
 */
package com.ebay.app.featurePurchase.views;

import com.ebay.app.featurePurchase.models.PurchasableFeature;

import java.util.List;

public interface FeatureListListener {
    void onFeaturesLoaded(String type, List<PurchasableFeature> features);
}
