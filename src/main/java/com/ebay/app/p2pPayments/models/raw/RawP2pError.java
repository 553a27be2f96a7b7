/*
 * Error body of a P2P call, holding a message, a source and an error code. It is built in one of
 * two ways: by parsing a response stream with Gson, which falls back to an all-null instance on
 * any exception, or through fromNetworkFailure when a failure has no body. P2pErrorMapper turns it
 * into the app's error model.
 */
package com.ebay.app.p2pPayments.models.raw;

import com.ebay.app.common.networking.api.ApiErrorCode;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;

public class RawP2pError {

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("source")
    private Source source;

    @Expose
    @SerializedName("errorCode")
    private String errorCode;

    /**
     * Private, so instances come only from the factories or from Gson parsing.
     */
    private RawP2pError(String errorMessage, Source errorSource, String code) {
        message = errorMessage;
        source = errorSource;
        errorCode = code;
    }

    private RawP2pError() {
    }

    /**
     * Gives the lowercase wire name, platform or paypal, or null when the source is missing or was
     * not recognised.
     */
    public String getSourceName() {
        return source != null ? source.toString() : null;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Any exception during parsing, such as malformed JSON, yields an instance whose fields are
     * all null instead of being propagated.
     */
    public static RawP2pError fromStream(InputStream stream) {
        try {
            return new GsonBuilder().create().fromJson(new InputStreamReader(stream), RawP2pError.class);
        } catch (Exception e) {
            return createEmpty();
        }
    }

    /**
     * Always tagged with the platform source and the network failure error code.
     */
    public static RawP2pError fromNetworkFailure(String message) {
        return new RawP2pError(message,
                Source.PLATFORM,
                ApiErrorCode.NETWORK_FAILURE_ERROR.toString());
    }

    private static RawP2pError createEmpty() {
        return new RawP2pError();
    }

    /**
     * Source values as they appear in JSON; toString returns the same wire string.
     */
    public enum Source {
        @Expose
        @SerializedName("platform")
        PLATFORM("platform"),

        @Expose
        @SerializedName("paypal")
        PAYPAL("paypal");

        private final String value;

        Source(final String v) {
            value = v;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
