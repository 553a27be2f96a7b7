/*
 * Holds a listing type and a label in final fields set once; its constructor takes the listing
 * type first, unlike the label-first event beside it.
 */
package com.ebay.app.featurePurchase.events;

import com.ebay.app.featurePurchase.models.PurchasableListingType;

/**
 * Carries a selected listing type and its label.
 */
public class ListingTypeChangedEvent {

    private final String label;
    private final PurchasableListingType listingType;

    public ListingTypeChangedEvent(PurchasableListingType listingType, String label) {
        this.label = label;
        this.listingType = listingType;
    }

}
