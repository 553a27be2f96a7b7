/*
 * Wraps a Retrofit call that produces a raw type so callers see a call that produces a mapped
 * type. On a successful response the raw body goes through the mapper and is paired with the
 * original OkHttp response. On any other response a subclass reads the error body, and it is
 * rebuilt as a plain-text error response. Execution state, cancellation and the request are
 * delegated to the wrapped call, so the wrapper itself holds only the call and the mapper.
 */
package com.ebay.app.common.api;

import com.ebay.core.logging.Logger;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wrapper for a Retrofit Call that performs a mapping operation from a raw data type to one the
 * UI wants to consume on every response.
 */
public abstract class MappedCall<T, RawT> implements Call<T> {
    // Tag for logging.
    private static final String TAG = Logger.tagFor(MappedCall.class);

    // Wrapped Retrofit call.
    final Call<RawT> rawCall;

    // Mapper for converting between raw object and what the UI consumes.
    final Mapper<T, RawT> mapper;

    MappedCall(Call<RawT> rawCall, Mapper<T, RawT> mapper) {
        this.rawCall = rawCall;
        this.mapper = mapper;
    }

    @Override
    public Response<T> execute() throws IOException {
        Response<RawT> rawResponse = rawCall.execute();
        if (rawResponse.isSuccessful()) {
            // Mapping runs on the calling thread, so any exception thrown by the mapper propagates
            // out of execute.
            return Response.success(mapper.mapFromRaw(rawResponse.body()), rawResponse.raw());
        } else {
            return toErrorResponse(rawResponse);
        }
    }

    @Override
    public void enqueue(final Callback<T> userCallback) {
        rawCall.enqueue(new Callback<RawT>() {
            @Override
            public void onResponse(Call<RawT> call, Response<RawT> rawResponse) {
                if (rawResponse.isSuccessful()) {
                    // The wrapper, not the raw call, is handed to the user callback, so callers
                    // can cancel or clone through the mapped type.
                    userCallback.onResponse(MappedCall.this,
                            Response.success(mapper.mapFromRaw(rawResponse.body()), rawResponse.raw()));
                } else {
                    userCallback.onResponse(MappedCall.this, toErrorResponse(rawResponse));
                }
            }

            @Override
            public void onFailure(Call<RawT> call, Throwable t) {
                userCallback.onFailure(MappedCall.this, t);
            }
        });
    }

    @Override
    public boolean isExecuted() {
        return rawCall.isExecuted();
    }

    @Override
    public void cancel() {
        rawCall.cancel();
    }

    @Override
    public boolean isCanceled() {
        return rawCall.isCanceled();
    }

    @Override
    public Request request() {
        return rawCall.request();
    }

    /**
     * The error body is read once into a string, and each source() call builds a fresh Buffer from
     * it, so the body can be read again; the length and bytes use the platform default charset,
     * matching the declared content type.
     */
    public Response<T> toErrorResponse(Response<RawT> rawResponse) {
        final String errorBody = readErrorBody(rawResponse);

        ResponseBody body = new ResponseBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("text/plain; charset=" + Charset.defaultCharset().name());
            }

            @Override
            public long contentLength() {
                return errorBody.getBytes().length;
            }

            @Override
            public BufferedSource source() {
                Buffer buf = new Buffer();
                buf.write(errorBody.getBytes());
                return buf;
            }
        };

        // Retrofit's code-based error factory rejects codes under 400, so a non-successful 3xx
        // (for example 304) keeps the original raw response, while 404 goes through the code-only
        // factory, which builds a synthetic raw response without the original headers.
        if (rawResponse.code() < 400) {
            return Response.error(body, rawResponse.raw());
        } else {
            return Response.error(rawResponse.code(), body);
        }
    }

    /**
     * Called for every non-successful response; a null return makes contentLength and source
     * throw.
     */
    abstract String readErrorBody(Response<RawT> rawResponse);

    /**
     * A Retrofit call runs only once, so clone must return a new wrapper around a cloned raw call.
     */
    @Override
    public abstract MappedCall<T, RawT> clone();
}
