/*
 * Holds an action and a dimension value as two strings, read only through getters.
 */
package com.ebay.app.search.holders;

public class TrackSecondaryActionEvent {
    private String action;
    private String dimensionValue;

    public String getAction() {
        return action;
    }

    public String getDimensionValue() {
        return dimensionValue;
    }
}
