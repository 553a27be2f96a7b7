package com.ebay.app.search.browse.models;

/**
 * A brand to filter a category's ads by: the value searched for and the name shown.
 */
public class BrandOption {

    private final String value;
    private final String name;

    public BrandOption(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
