/*
 * Wraps one ApiError in a final field set at construction and returned unchanged by getApi.
 */
package com.ebay.app.userAccount.register.events;

import com.ebay.app.common.networking.api.errors.ApiError;

/**
 * Holds an {@link ApiError}.
 */
public class RegistrationApiHolder {
    private final ApiError api;

    public RegistrationApiHolder(ApiError error) {
        api = error;
    }

    public ApiError getApi() {
        return api;
    }
}
