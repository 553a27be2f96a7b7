package com.ebay.app.common.networking.api;

import com.ebay.app.common.networking.api.errors.ApiError;

import retrofit2.Response;

/**
 * An implementation of {@link BaseApiCallback} which handles errors that aren't handled in the base class.
 *
 * @param <T> the response type expected to be returned
 */
public abstract class SimpleApiCallback<T> extends BaseApiCallback<T> {

    @Override
    public abstract void onSuccess(T response);

    @Override
    public abstract void onFail(ApiError apiError);

    /**
     * Any non-2xx response is turned into an ApiError through the status-code mapping, so
     * subclasses handle only onSuccess and onFail.
     */
    @Override
    protected void onResponseFail(Response<T> response) {
        onFail(HttpErrorMapper.toApiError(response));
    }
}
