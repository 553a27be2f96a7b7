/*
 * Carries one item count, given at construction and read back through getValue.
 */
package com.ebay.app.search.holders;

public class SearchResultCountEvent {
    private int value;

    public SearchResultCountEvent(int itemCount) {
        this.value = itemCount;
    }

    public int getValue() {
        return value;
    }
}
