package com.ebay.app.common.utils;

import com.ebay.app.common.networking.api.errors.ApiError;

/**
 * Interface for callback-style api requests.
 *
 * @param <T> the API result type
 */
public interface ApiCallback<T> {

    void onSuccess(T result);

    /**
     * Reports a failed request as an ApiError.
     */
    void onError(ApiError error);
}
