package com.ebay.app.common.api;

import com.ebay.app.common.networking.api.HttpErrorMapper;
import com.ebay.app.common.networking.api.errors.ErrorResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapts a call to the XML API: a successful response is mapped to what the app uses, and an
 * error response carries the first message of the XML error document as plain text.
 * mapResponse turns each raw response into the one handed on; subclasses may change that.
 */
public class BaseCallAdapter<T, RawT> extends MappedCall<T, RawT> {

    public BaseCallAdapter(Call<RawT> rawCall, Mapper<T, RawT> mapper) {
        super(rawCall, mapper);
    }

    /**
     * A 2xx response is mapped; any other becomes an error response with a readable message.
     */
    public Response<T> mapResponse(Response<RawT> responseRaw) {
        if (responseRaw.isSuccessful()) {
            return Response.success(mapper.mapFromRaw(responseRaw.body()), responseRaw.raw());
        }
        return toErrorResponse(responseRaw);
    }

    @Override
    public Response<T> execute() throws IOException {
        return mapResponse(rawCall.execute());
    }

    @Override
    public void enqueue(final Callback<T> userCallback) {
        rawCall.enqueue(new Callback<RawT>() {
            @Override
            public void onResponse(Call<RawT> call, Response<RawT> rawResponse) {
                userCallback.onResponse(BaseCallAdapter.this, mapResponse(rawResponse));
            }

            @Override
            public void onFailure(Call<RawT> call, Throwable t) {
                userCallback.onFailure(BaseCallAdapter.this, t);
            }
        });
    }

    /**
     * The first message of the XML error document, or the default server error message.
     */
    @Override
    String readErrorBody(Response<RawT> rawResponse) {
        String message = null;
        if (rawResponse.errorBody() != null) {
            message = ErrorResponse.parse(rawResponse.errorBody().byteStream()).getFirstMessage();
        }
        return message != null ? message : HttpErrorMapper.defaultErrorMessage();
    }

    @Override
    public BaseCallAdapter<T, RawT> clone() {
        return new BaseCallAdapter<>(rawCall.clone(), mapper);
    }
}
