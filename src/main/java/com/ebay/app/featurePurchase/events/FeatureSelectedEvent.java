/*
 * Pairs a string key with the purchasable feature chosen under it; both values are stored as given
 * and read back through getters.
 */
package com.ebay.app.featurePurchase.events;

import com.ebay.app.featurePurchase.models.PurchasableFeature;

public class FeatureSelectedEvent {

    private String key;
    private PurchasableFeature feature;

    public FeatureSelectedEvent(String key, PurchasableFeature feature) {
        this.key = key;
        this.feature = feature;
    }

    public String getKey() {
        return key;
    }

    public PurchasableFeature getFeature() {
        return feature;
    }

}
