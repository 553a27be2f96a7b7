package com.ebay.app.userAccount.networking;

import com.ebay.app.userAccount.networking.error.RegistrationResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base callback that dispatches a response to the success, no-content or error handler.
 *
 * @param <T> Represents the expected data model from the parsed response body.
 */
public abstract class ApiResponseCallback<T> implements Callback<T> {
    protected abstract void onError(RegistrationResult result);

    protected abstract void onSuccess(T result);

    protected abstract void onNoContent();

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            // A 204 carries no body, so it is routed to onNoContent instead of onSuccess(null).
            if (response.code() == 204) {
                onNoContent();
            } else {
                onSuccess(response.body());
            }
        } else {
            // Non-2xx statuses are parsed into a RegistrationResult.
            handleErrorResponse(response);
        }
    }

    private void handleErrorResponse(Response<T> response) {
        RegistrationResult errorResult = ErrorResponseParser.parseError(response);
        onError(errorResult);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Every transport failure maps to the same network failure, whatever the Throwable.
        RegistrationResult errorResult = RegistrationResult.networkFailure();
        onError(errorResult);
    }
}
