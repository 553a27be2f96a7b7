/*
 * Callback reporting a purchasable feature and whether it is now checked.
 */
package com.ebay.app.featurePurchase.views;

import com.ebay.app.featurePurchase.models.PurchasableFeature;

public interface FeatureCheckedListener {
    void onFeatureCheckedChanged(PurchasableFeature feature, boolean isChecked);
}
