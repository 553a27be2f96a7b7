/*
 * Callback that receives loaded purchasable features grouped in a map with string keys.
 */
package com.ebay.app.featurePurchase;

import com.ebay.app.featurePurchase.models.PurchasableFeature;

import java.util.List;
import java.util.Map;

public interface FeaturesListener {
    void onFeaturesLoaded(Map<String, List<PurchasableFeature>> results);
}
