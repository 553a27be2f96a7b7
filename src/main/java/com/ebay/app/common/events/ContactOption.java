/*
 * Carries a contact method and, optionally, the button it came from, as one value for passing in
 * events.
 */
package com.ebay.app.common.events;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.widgets.ContactButton;

/**
 * Container to pass out a contact option
 */
public class ContactOption {
    private Ad.ContactMethod method;
    private ContactButton button;
    private String label;

    /**
     * Leaves the button null, so getButton callers must handle a null result.
     */
    public ContactOption(Ad.ContactMethod method) {
        this(method, null);
    }

    public ContactOption(Ad.ContactMethod method, ContactButton button) {
        this.method = method;
        this.button = button;
    }

    public Ad.ContactMethod getMethod() {
        return method;
    }

    public ContactButton getButton() {
        return button;
    }

    public String getLabel() {
        return label;
    }
}
