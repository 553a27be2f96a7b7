/*
 * Callback reporting a selected listing type option along with its key.
 */
package com.ebay.app.featurePurchase.views;

import com.ebay.app.featurePurchase.models.PurchasableListingType;

public interface ListingTypeListener {
    void onListingTypeSelected(String key, PurchasableListingType listingTypeOption);
}
