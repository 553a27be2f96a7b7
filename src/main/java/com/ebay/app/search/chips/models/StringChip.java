/*
 * Base for chips whose string value is shown as its own label.
 */
package com.ebay.app.search.chips.models;

public abstract class StringChip extends RefineChip<String> {

    public StringChip(String value) {
        super(value);
    }

    @Override
    public String getValueLabel() {
        return value;
    }
}
