package com.ebay.app.common.networking;

import com.ebay.app.common.networking.api.ApiErrorCode;

/**
 * A class can implement this interface, allowing it to respond to API errors.
 */
public interface ApiErrorListener {
    void onApiError(ApiErrorCode status);
}
