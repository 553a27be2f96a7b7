package com.ebay.app.common.networking.api;

import com.ebay.app.common.networking.AppExecutors;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.core.logging.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A generic callback instance which contains automatic error handling for a service response
 * then delegates to the implementing class for handler.
 *
 * @param <T> The type expected to be returned by the server.
 */
public abstract class BaseApiCallback<T> implements Callback<T> {
    private static final String TAG = Logger.tagFor(BaseApiCallback.class);

    /**
     * Handle a successful server response.
     *
     * @param response the response from the server
     */
    protected abstract void onSuccess(T response);

    /**
     * Handle failed requests when the request succeeded but the response was unsuccessful or when
     * the server gave an response not in the successful range.
     *
     * @param response the response from the server
     */
    protected abstract void onResponseFail(Response<T> response);

    /**
     * Handle requests which completely failed. Usually this is network layer issues.
     *
     * @param apiError the error object describing the failure.
     */
    protected abstract void onFail(ApiError apiError);

    /**
     * Both outcomes are moved onto the UI thread, so subclass handlers always run there rather
     * than on Retrofit's callback thread.
     */
    @Override
    public void onResponse(final Call<T> call, final Response<T> response) {
        AppExecutors.INSTANCE.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Success means a 200–299 status; the body can still be null, for example on 204.
                if (response.isSuccessful()) {
                    onSuccess(response.body());
                } else {
                    onResponseFail(response);
                }
            }
        });
    }

    @Override
    public void onFailure(final Call<T> call, final Throwable throwable) {
        AppExecutors.INSTANCE.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logErrorWithThrowable(TAG, "Exception making capi call", throwable);
                onFail(ApiError.networkFailure());
            }
        });
    }

}
