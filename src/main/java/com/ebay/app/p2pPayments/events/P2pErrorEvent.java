/*
 * Pairs the network layer's ApiErrorCode with the payment error. Subscribers can then tell a lost
 * connection apart from any other failure.
 */
package com.ebay.app.p2pPayments.events;

import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.p2pPayments.models.P2pError;

/**
 * Result containing what api error happened with a contextual payments error.
 */
public class P2pErrorEvent {
    private final ApiErrorCode errorCode;
    private final P2pError error;

    public P2pErrorEvent(ApiErrorCode errorCode, P2pError error) {
        this.errorCode = errorCode;
        this.error = error;
    }

    public P2pError getError() {
        return error;
    }

    /**
     * True only for NETWORK_FAILURE_ERROR; a null code gives false.
     */
    public boolean isNetworkFailure() {
        return errorCode == ApiErrorCode.NETWORK_FAILURE_ERROR;
    }
}
