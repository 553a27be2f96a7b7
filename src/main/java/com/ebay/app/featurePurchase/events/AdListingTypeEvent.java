/*
 * Bundles an ad with a purchasable listing type into one event object whose two final fields are
 * set only by the constructor.
 */
package com.ebay.app.featurePurchase.events;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.featurePurchase.models.PurchasableListingType;

public class AdListingTypeEvent {

    private final Ad ad;
    private final PurchasableListingType listingType;

    public AdListingTypeEvent(Ad ad, PurchasableListingType listingType) {
        this.ad = ad;
        this.listingType = listingType;
    }
}
