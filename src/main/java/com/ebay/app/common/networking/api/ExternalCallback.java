/*
 * Splits Retrofit outcomes: a response in the 2xx range sends its body to onSuccess, any other
 * response goes to onHttpError, and a transport failure is logged and then sent to onError.
 */
package com.ebay.app.common.networking.api;

import com.ebay.core.logging.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ExternalCallback<T> implements Callback<T> {

    private static final String tag = Logger.tagFor(ExternalCallback.class);
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if(response.isSuccessful()){
            onSuccess(response.body());
        } else {
            onHttpError(response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Logger.logErrorWithThrowable(tag, "Exception making external call", t);
        onError();
    }

    protected abstract void onSuccess(T result);

    protected abstract void onError();

    /**
     * By default an HTTP error is handled the same way as a transport failure; override this to
     * inspect the response.
     */
    protected void onHttpError(Response<T> response) {
        onError();
    }
}
