/*
 * Wraps one double value that is fixed at construction, since the field is private and has no
 * setter.
 */
package com.ebay.app.search.widgets.event;

public class ValueState {
    private double value;

    public ValueState(double value) {
        this.value = value;
    }

    public double getValue(){
        return value;
    }
}
