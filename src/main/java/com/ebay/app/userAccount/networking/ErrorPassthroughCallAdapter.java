package com.ebay.app.userAccount.networking;

import com.ebay.app.common.api.ErrorAwareCallAdapter;
import com.ebay.app.common.api.Mapper;

import retrofit2.Call;
import retrofit2.Response;

/**
 * An Adapter of {@link retrofit2.Call}s which maps a response to an error response carrying its raw error body.
 */
public class ErrorPassthroughCallAdapter<T, RawT> extends ErrorAwareCallAdapter<T, RawT> {

    public ErrorPassthroughCallAdapter(Call<RawT> rawCall, Mapper<T, RawT> mapper) {
        super(rawCall, mapper);
    }

    @Override
    public Response<T> toErrorResponse(Response<RawT> responseRaw) {
        // Called for error responses only: their raw error body is kept for ErrorResponseParser.
        return Response.error(responseRaw.errorBody(), responseRaw.raw());
    }
}
