package com.ebay.app.featurePurchase.models;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The groupings of a listing type
 */
public class PurchasableListingTypeList {

    /**
     * The list of listing type options.  All should be of the same type.
     */
    private List<PurchasableListingType> listingTypes = new ArrayList<>();

    /**
     * Generate a new purchasable listing type list with 1 first option
     *
     * @param firstOption The first listing type option in the list
     */
    public PurchasableListingTypeList(PurchasableListingType firstOption) {
        // The constructor always adds one entry, so a new list is never empty; it can only become
        // empty if callers remove entries through getListingTypes.
        addListingType(firstOption);
    }

    /**
     * Get an item from the pricing options
     *
     * @param index The index of the option in the list.
     * @return The selected pricing listing option
     */
    public PurchasableListingType getListingType(int index) {
        return getListingTypes().get(index);
    }

    /**
     * Get the number of listing type objects in those listing types
     *
     * @return The count of the number of listing types represented for the feeds (so if days varies in this list, it counts 7,14,30 say as 3 separate options)
     */
    public int getListingTypeCount() {
        return getListingTypes().size();
    }

    /**
     * Get the list of listing type options.  All should be of the same type.
     *
     * @return The list of listing type options.  All should be of the same type.
     */
    public List<PurchasableListingType> getListingTypes() {
        // This returns the backing list itself, so anything a caller adds or removes changes this
        // object and what getMinPrice, getMaxPrice and getFirstLabel see.
        return listingTypes;
    }

    /**
     * Add a listing type to the listing type list
     *
     * @param listingType The type to be added to the list
     */
    public void addListingType(PurchasableListingType listingType) {
        getListingTypes().add(listingType);
    }

    /**
     * Get the minimum price of the listing types available
     *
     * @return The minimum price of the set of listing types
     */
    public BigDecimal getMinPrice() {
        return selectPrice(1);
    }

    /**
     * Get the maximum price of the listing types available
     *
     * @return The maximum price of the set of listing types
     */
    public BigDecimal getMaxPrice() {
        return selectPrice(-1);
    }

    /**
     * Retrieve a price from the pricing data based on a comparison result.  If you use 1 it will give the minimum
     * value of the set. If you use -1 it will give the maximum value of the set.
     *
     * @param comparator The comparison result to match.  Use 1 to get a minimum or -1 to get a maximum.
     * @return The value selected based on the criteria.  Will be null if none exist.
     */
    protected BigDecimal selectPrice(int comparator) {
        // An empty list yields null instead of throwing, so callers of getMinPrice and getMaxPrice
        // must handle null.
        if (getListingTypes().size() > 0) {
            // The first price may be null. The null check below lets the first non-null amount
            // take its place.
            BigDecimal price = getListingTypes().get(0).getPrice();
            for (PurchasableListingType listingType : getListingTypes()) {
                BigDecimal amount = listingType.getPrice();
                // BigDecimal.compareTo returns -1, 0 or 1. For example, with prices 5, 3, 8 and
                // comparator 1, 5 is replaced by 3 and 8 is not, giving 3. Null amounts are
                // skipped, all-null gives null, and equal values never replace.
                if (amount != null && (price == null || price.compareTo(amount) == comparator)) {
                    price = amount;
                }
            }
            return price;
        } else {
            return null;
        }
    }

    /**
     * The currency of the options' prices, or null when there are none.
     */
    public String getCurrencyCode() {
        // Listing types carry their currency code in their type.
        return getListingTypes().isEmpty() ? null : getListingTypes().get(0).getType();
    }

    /**
     * The first option's label, or an empty string when there are no options.
     */
    public String getFirstLabel() {
        if (getListingTypes().size() > 0) {
            return getListingTypes().get(0).getLabel();
        }
        // Returns an empty string, not null, when there are no options.
        return "";
    }

}
