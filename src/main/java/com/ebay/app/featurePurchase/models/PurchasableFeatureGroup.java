/*
 * Groups purchasable features around a list that the constructor seeds with one feature, so a new
 * group starts non-empty. Most reads go through getFeatures, which hands out the live list, so
 * changes made through it are seen by every other method here. sortByPrice reorders that list in
 * place, which changes which feature getFeature(0), getFeatureId and getCurrencyCode see.
 */
package com.ebay.app.featurePurchase.models;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PurchasableFeatureGroup {

    private List<PurchasableFeature> features = new ArrayList<>();

    public PurchasableFeatureGroup(PurchasableFeature purchasableFeature) {
        addFeature(purchasableFeature);
    }

    public PurchasableFeature getFeature(int index) {
        return getFeatures().get(index);
    }

    public int getFeatureCount() {
        return getFeatures().size();
    }

    public List<PurchasableFeature> getFeatures() {
        return features;
    }

    public void addFeature(PurchasableFeature feature) {
        getFeatures().add(feature);
    }

    public boolean isEmpty() {
        return getFeatures().isEmpty();
    }

    public boolean containsFeature(PurchasableFeature feature) {
        return getFeatures().contains(feature);
    }

    public BigDecimal getMaxPrice() {
        return findPriceExtreme(1);
    }

    public BigDecimal getMinPrice() {
        return findPriceExtreme(-1);
    }

    /**
     * Starts from the first feature's price and walks every feature, taking a non-null price
     * whenever extreme.compareTo(price) returns exactly direction; BigDecimal.compareTo yields
     * only -1, 0 or 1, so the equality test works. An empty list or a null first price throws.
     */
    protected BigDecimal findPriceExtreme(int direction) {
        BigDecimal extreme = getFeatures().get(0).getPrice();
        for(PurchasableFeature feature : getFeatures()) {
            BigDecimal comparison = feature.getPrice();
            if(comparison != null && extreme.compareTo(comparison) == direction) {
                extreme = comparison;
            }
        }
        return extreme;
    }

    /**
     * The currency of the group's prices, or null for an empty group.
     */
    public String getCurrencyCode() {
        // Features carry their currency code in their type, as the price formatter reads it.
        return getFeatures().isEmpty() ? null : getFeatures().get(0).getType();
    }

    /**
     * Returns the feature id of the first feature in the group.
     */
    public String getFeatureId() {
        // Reads the type, like getCurrencyCode, but throws IndexOutOfBoundsException on an empty
        // group instead of returning null.
        return getFeatures().get(0).getType();
    }

    public void sortByPrice() {
        Collections.sort(features, new Comparator<PurchasableFeature>() {
            @Override
            public int compare(PurchasableFeature feature1, PurchasableFeature feature2) {
                // Any null price throws NullPointerException partway through the sort.
                return feature1.getPrice().compareTo(feature2.getPrice());
            }
        });
    }

    public PurchasableFeature getDefaultFeature() {
        // Returns the first enabled feature
        for(PurchasableFeature feature: features) {
            if(feature.isEnabled()) {
                return feature;
            }
        }
        return null;

    }
}
