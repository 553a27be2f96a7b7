/*
 * Turns a failed HTTP response into a P2pErrorResult that carries the app error code mapped from
 * the status, the status itself and the parsed error body.
 */
package com.ebay.app.p2pPayments.callback;

import com.ebay.app.common.networking.api.HttpErrorMapper;
import com.ebay.app.p2pPayments.callback.model.P2pErrorResult;
import com.ebay.app.p2pPayments.models.raw.RawP2pError;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ResponseErrorMapper {

    public static P2pErrorResult fromResponse(Response response) {
        ResponseBody body = response.errorBody();
        // When the response has no error body, a raw error built from the default message is used,
        // so a result is still produced.
        RawP2pError rawError = body != null ? RawP2pError.fromStream(body.byteStream())
                : RawP2pError.fromNetworkFailure(HttpErrorMapper.defaultErrorMessage());
        return new P2pErrorResult(HttpErrorMapper.toErrorCode(response.code()), response.code(), rawError);
    }
}
