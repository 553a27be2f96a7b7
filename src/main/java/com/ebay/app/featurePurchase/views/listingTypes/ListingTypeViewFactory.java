/*
 * Builds the listing-type views by inflating a fixed layout resource for each kind of view and
 * casting the layout's root to the matching view class. Each create method asks the stored context
 * for a layout inflater on every call and returns a new, unattached view.
 */
package com.ebay.app.featurePurchase.views.listingTypes;

import android.content.Context;
import android.view.LayoutInflater;

import com.ebay.app.R;

/**
 * Generates the various Listing type Views
 */
public class ListingTypeViewFactory {
    /**
     * Supplies the inflater service, and through it the theme used for inflation.
     */
    private Context context;

    public ListingTypeViewFactory(Context context) {
        this.context = context;
    }

    /**
     * Each method's cast holds only while its layout's root element is that view class; otherwise
     * inflation throws a ClassCastException.
     */
    public PurchasableListingTypeLongDescriptionItemView createLongDescriptionItemView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent and attachToRoot false, the view comes back detached, and the caller
        // adds it to a container itself.
        return (PurchasableListingTypeLongDescriptionItemView) inflater.inflate(R.layout.purchasable_listing_type_review_long_description_factory_view, null, false);
    }

    public PurchasableListingTypeView createListingTypeView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (PurchasableListingTypeView) inflater.inflate(R.layout.purchasable_listing_type_factory_view, null, false);
    }

    public PurchasableListingTypeNonInteractiveView createNonInteractiveView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (PurchasableListingTypeNonInteractiveView) inflater.inflate(R.layout.purchasable_listing_type_non_interactive_view, null, false);
    }

    public PurchasableListingTypeListView createListingTypeListView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (PurchasableListingTypeListView) inflater.inflate(R.layout.purchasable_listing_type_list_factory_view, null, false);
    }
}
