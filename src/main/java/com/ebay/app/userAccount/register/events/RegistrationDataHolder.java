/*
 * Wraps one RegistrationResult in a final field fixed at construction and returned by getData;
 * null is stored as given.
 */
package com.ebay.app.userAccount.register.events;

import com.ebay.app.userAccount.networking.error.RegistrationResult;

/**
 * Holds a {@link RegistrationResult}.
 */
public class RegistrationDataHolder {
    private final RegistrationResult data;

    public RegistrationDataHolder(RegistrationResult result) {
        data = result;
    }

    public RegistrationResult getData() {
        return data;
    }
}
