/*
 * Wraps one string value, kept as passed in, even if it is null.
 */
package com.ebay.app.postAd.events;

public class StringValueEvent {

    private String value;

    public StringValueEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
