/*
 * Carries an ApiError that is set once in the constructor and held in a private field.
 */
package com.ebay.app.search.map.state;

import com.ebay.app.common.networking.api.errors.ApiError;

/**
 * Holds an API error.
 */
public class NetworkResultHolder {
    private ApiError result;

    public NetworkResultHolder(ApiError result) {
        this.result = result;
    }
}
