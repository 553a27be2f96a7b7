/*
 * Holds an error category, an HTTP status and a message. The fields are set only in the
 * constructor, the factory methods give fixed combinations, and equals and hashCode compare all
 * three fields.
 */
package com.ebay.app.common.networking.api.errors;

import com.ebay.app.common.networking.api.ApiErrorCode;

/**
 * Class to gather client errors and propogate them on to the outside world.
 *
 */
public class ApiError {
    private ApiErrorCode errorCode;
    private int httpCode;
    private String message;

    public ApiError(ApiErrorCode errorCode, int httpCode, String message) {
        this.errorCode = errorCode;
        this.httpCode = httpCode;
        this.message = message;
    }

    /**
     * Reports 503 even though no response arrived; BaseApiCallback uses this for transport
     * failures.
     */
    public static ApiError networkFailure() {
        return new ApiError(ApiErrorCode.NETWORK_FAILURE_ERROR,503, "");
    }

    public static ApiError serverError() {
        return new ApiError(ApiErrorCode.SERVER_SIDE_ERROR,406, "");
    }

    /**
     * -1 is not an HTTP status, so this error cannot be mistaken for one mapped from a response.
     */
    public static ApiError bizError(String message) {
        return new ApiError(ApiErrorCode.BIZ_ERROR,-1, message);
    }

    public ApiErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getHttpCode() {
        return httpCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApiError apiError = (ApiError) o;

        if (httpCode != apiError.httpCode) return false;
        if (errorCode != apiError.errorCode) return false;
        // A null message equals only another null message.
        return message != null ? message.equals(apiError.message) : apiError.message == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, combined with the usual multiplier of 31, so equal
        // errors hash alike.
        int result = errorCode != null ? errorCode.hashCode() : 0;
        result = 31 * result + httpCode;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }
}
