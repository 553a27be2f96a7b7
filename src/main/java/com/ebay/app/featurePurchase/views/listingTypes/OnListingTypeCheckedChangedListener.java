package com.ebay.app.featurePurchase.views.listingTypes;

import com.ebay.app.featurePurchase.models.PurchasableListingType;

/**
 * Rows report checks and unchecks through this interface. A row that clears all its variants sends
 * false once for each type in its set.
 */
public interface OnListingTypeCheckedChangedListener {
    /**
     * Notifies listener about the selected/deselected listing type.
     *
     * @param listingType listing type affected
     * @param value       true if listing type has been selected
     */
    void onListingTypeCheckedChanged(PurchasableListingType listingType, boolean value);
}
