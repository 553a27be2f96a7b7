package com.ebay.app.search.holders;

/**
 * Read-only pair of strings, exposed through getters only.
 */
public class TextPair {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
