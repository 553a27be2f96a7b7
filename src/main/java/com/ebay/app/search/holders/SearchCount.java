package com.ebay.app.search.holders;

/**
 * Holds an item count that cannot change after construction.
 */
public class SearchCount {
    private int value;

    public SearchCount(int itemCount) {
        this.value = itemCount;
    }

    public int getValue() {
        return value;
    }
}
