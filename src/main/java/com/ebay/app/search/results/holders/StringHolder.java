/*
 * Immutable wrapper around a single String value fixed at construction.
 */
package com.ebay.app.search.results.holders;

public class StringHolder {
    private String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
