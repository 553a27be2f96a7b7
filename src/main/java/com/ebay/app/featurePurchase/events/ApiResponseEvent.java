/*
 * Wraps an ApiError so it can travel as a single event and be read back through its getter.
 */
package com.ebay.app.featurePurchase.events;

import com.ebay.app.common.networking.api.errors.ApiError;

public class ApiResponseEvent {

    private ApiError response;

    public ApiResponseEvent(ApiError response) {
        this.response = response;
    }

    public ApiError getResponse() {
        return response;
    }

}
