/*
 * Holds a string value plus whether it is required and whether it is selected. The two-argument
 * constructor sets selected to false.
 */
package com.ebay.app.postAd.events;

public class ValueSelectionEvent {
    private final String value;
    private final boolean required;
    private boolean selected;
    
    public ValueSelectionEvent(String value, boolean required) {
        this(value, required, false);
    }
    
    public ValueSelectionEvent(String value, boolean required, boolean selected) {
        this.value = value;
        this.required = required;
        this.selected = selected;
    }
    
    public String getValue() {
        return value;
    }
    
    public boolean isRequired() {
        return required;
    }
    
    public boolean isSelected() {
        return selected;
    }
}
