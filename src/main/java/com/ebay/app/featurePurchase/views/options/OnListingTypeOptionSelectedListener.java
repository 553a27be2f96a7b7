/*
 * Callback for a listing type being chosen or the selection being cleared.
 */
package com.ebay.app.featurePurchase.views.options;

import com.ebay.app.featurePurchase.models.PurchasableListingType;

public interface OnListingTypeOptionSelectedListener {
    void onListingTypeSelected(PurchasableListingType type);
    void onSelectionCleared();
}
