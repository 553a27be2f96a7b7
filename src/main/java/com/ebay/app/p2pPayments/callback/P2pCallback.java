/*
 * Funnels both failure paths of a single-result request, an HTTP error response and a network
 * failure, into one P2pErrorResult handed to the subclass's onError2.
 */
package com.ebay.app.p2pPayments.callback;

import com.ebay.app.p2pPayments.callback.model.P2pErrorResult;
import com.ebay.core.networking.rx.SingleCallback;

import retrofit2.Response;

public abstract class P2pCallback<T> extends SingleCallback<T> {

    @Override
    public void onHttpError(Response response) {
        onError2(ResponseErrorMapper.fromResponse(response));
    }

    @Override
    public void onNetworkFailure() {
        onError2(P2pErrorResult.networkFailure());
    }

    protected abstract void onError2(P2pErrorResult error);
}
