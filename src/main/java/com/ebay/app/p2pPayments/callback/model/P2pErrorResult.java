package com.ebay.app.p2pPayments.callback.model;

import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.HttpErrorMapper;
import com.ebay.app.p2pPayments.models.P2pError;
import com.ebay.app.p2pPayments.models.mappers.P2pErrorMapper;
import com.ebay.app.p2pPayments.models.raw.RawP2pError;

import java.net.HttpURLConnection;

/**
 * Wrapper model of an error that came from a payments API call
 * Packages P2P error model along with the app's error code and HTTP status
 */
public class P2pErrorResult {
    private ApiErrorCode errorCode;
    private P2pError error;
    private int httpStatus;

    /**
     * The raw error is mapped to a P2pError once, here at construction.
     */
    public P2pErrorResult(ApiErrorCode errorCode, int httpStatus, RawP2pError rawError) {
        this.errorCode = errorCode;
        this.httpStatus = httpStatus;
        error = new P2pErrorMapper().toP2pError(rawError);
    }

    /**
     * A network failure takes the same shape as an HTTP error: NETWORK_FAILURE_ERROR, status 503
     * (HTTP_UNAVAILABLE) and the default message.
     */
    public static P2pErrorResult networkFailure() {
        return new P2pErrorResult(ApiErrorCode.NETWORK_FAILURE_ERROR,
                HttpURLConnection.HTTP_UNAVAILABLE,
                RawP2pError.fromNetworkFailure(HttpErrorMapper.defaultErrorMessage()));
    }

    public ApiErrorCode getErrorCode() {
        return errorCode;
    }

    public P2pError getError() {
        return error;
    }
}
