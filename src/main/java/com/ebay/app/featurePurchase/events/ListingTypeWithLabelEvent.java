/*
 * Stores a label and a listing type, taking the label first in the constructor, and exposes both
 * through getters with no setter to change them later.
 */
package com.ebay.app.featurePurchase.events;

import com.ebay.app.featurePurchase.models.PurchasableListingType;

/**
 * Carries a selected listing type and its label.
 */
public class ListingTypeWithLabelEvent {

	private String label;
	private PurchasableListingType listingType;

	public ListingTypeWithLabelEvent(String label, PurchasableListingType listingType) {
		this.label = label;
		this.listingType = listingType;
	}

	public String getLabel() {
		return label;
	}

	public PurchasableListingType getListingType() {
		return listingType;
	}
}
