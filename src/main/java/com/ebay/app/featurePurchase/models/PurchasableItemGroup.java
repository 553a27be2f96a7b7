/*
 * Pairs the features and listing types offered for purchase; the setters swap null for a new empty
 * list, so both fields are never null and the has and isEmpty checks need no null guard. isEmpty
 * is true only when both lists are empty.
 */
package com.ebay.app.featurePurchase.models;

import java.util.ArrayList;
import java.util.List;

public class PurchasableItemGroup {

    private List<PurchasableFeature> features = new ArrayList<>();
    private List<PurchasableListingType> listingTypes = new ArrayList<>();

    /**
     * Starts with two empty lists, so a new group reports isEmpty.
     */
    public PurchasableItemGroup() {

    }

    public PurchasableItemGroup(List<PurchasableFeature> features, List<PurchasableListingType> listingTypes) {
        setFeatures(features);
        setListingTypes(listingTypes);
    }

    /**
     * Keeps the caller's list itself, so later edits to it show through this group.
     */
    public void setFeatures(List<PurchasableFeature> features) {
        if(features != null) {
            this.features = features;
        } else {
            this.features = new ArrayList<>();
        }
    }

    public void setListingTypes( List<PurchasableListingType> listingTypes) {
        if (listingTypes != null) {
            this.listingTypes = listingTypes;
        } else {
            this.listingTypes = new ArrayList<>();
        }
    }

    public List<PurchasableFeature> getFeatures() {
        return features;
    }

    public List<PurchasableListingType> getListingTypes() {
        return listingTypes;
    }

    public boolean hasFeatures() {
        return features.size() > 0;
    }

    public boolean hasListingTypes() {
        return listingTypes.size() > 0;
    }

    public boolean isEmpty() {
        return !hasFeatures() && !hasListingTypes();
    }
}
