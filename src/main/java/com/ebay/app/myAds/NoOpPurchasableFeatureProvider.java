/*
 * Provider that never offers a feature: getPurchasableFeature returns null for every ad.
 */
package com.ebay.app.myAds;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.featurePurchase.models.PurchasableFeature;

public class NoOpPurchasableFeatureProvider extends PurchasableFeatureProvider {
    @Override
    public PurchasableFeature getPurchasableFeature(Ad ad) {
        return null;
    }
}
