package com.ebay.app.common.api;

import com.ebay.app.common.networking.api.HttpErrorMapper;
import com.ebay.app.common.networking.api.errors.JsonErrorResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Adapts a call to the JSON API: like BaseCallAdapter, but an error response carries the message
 * of the JSON error body.
 */
public class ErrorAwareCallAdapter<T, RawT> extends BaseCallAdapter<T, RawT> {

    public ErrorAwareCallAdapter(Call<RawT> rawCall, Mapper<T, RawT> mapper) {
        super(rawCall, mapper);
    }

    /**
     * The message of the JSON error body, or the default server error message.
     */
    @Override
    String readErrorBody(Response<RawT> rawResponse) {
        String message = null;
        if (rawResponse.errorBody() != null) {
            JsonErrorResponse errorResponse = JsonErrorResponse.parse(rawResponse.errorBody().byteStream());
            message = errorResponse != null ? errorResponse.getMessage() : null;
        }
        return message != null ? message : HttpErrorMapper.defaultErrorMessage();
    }

    @Override
    public ErrorAwareCallAdapter<T, RawT> clone() {
        return new ErrorAwareCallAdapter<>(rawCall.clone(), mapper);
    }
}
