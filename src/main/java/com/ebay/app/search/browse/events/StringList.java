package com.ebay.app.search.browse.events;

import java.util.Arrays;
import java.util.List;

/**
 * A simple container that hold a list of String.
 */
public class StringList {

    public StringList(String value) {
        // Arrays.asList gives a fixed-size list, so adding to it or removing from it throws.
        this.values = Arrays.asList(value);
    }

    public StringList(List<String> values) {
        this.values = values;
    }

    public List<String> getValues() {
        return values;
    }

    private List<String> values;
}
