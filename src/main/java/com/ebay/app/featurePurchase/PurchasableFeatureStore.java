/*
 * Storage contract that saves and returns lists of purchasable features, keyed by a channel
 * string.
 */
package com.ebay.app.featurePurchase;

import com.ebay.app.featurePurchase.models.PurchasableFeature;

import java.util.List;

public interface PurchasableFeatureStore {
    void storeFeatures(String channel, List<PurchasableFeature> features);
    List<PurchasableFeature> getFeatures(String channel);
}
