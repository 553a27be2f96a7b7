package com.ebay.app.search.models;

/**
 * The price filter of a search: a price type and, for a range, its bounds (-1 for none). Specs
 * with equal values are equal; Any is the spec of no price filter.
 */
public class PriceSpec {

    private final String priceType;
    private final int maxPrice;
    private final int minPrice;

    public PriceSpec(String priceType, int maxPrice, int minPrice) {
        this.priceType = priceType;
        this.maxPrice = maxPrice;
        this.minPrice = minPrice;
    }

    public String getPriceType() {
        return priceType;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public int getMinPrice() {
        return minPrice;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PriceSpec)) {
            return false;
        }
        PriceSpec that = (PriceSpec) o;
        return maxPrice == that.maxPrice && minPrice == that.minPrice
                && (priceType != null ? priceType.equals(that.priceType) : that.priceType == null);
    }

    @Override
    public int hashCode() {
        int result = priceType != null ? priceType.hashCode() : 0;
        result = 31 * result + maxPrice;
        return 31 * result + minPrice;
    }

    /**
     * Any price: all price types, no bounds.
     */
    public static class Any extends PriceSpec {
        public Any() {
            super("ALL", -1, -1);
        }
    }
}
