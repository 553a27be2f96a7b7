package com.ebay.app.userAccount.networking.error;

import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.userAccount.models.UserRegistration;

/**
 * A refused registration: the error code from the HTTP status, and what the error body said about
 * it, when it could be read.
 */
public class RegistrationResult {
    private final ApiErrorCode errorCode;
    private final UserRegistration registration;

    public RegistrationResult(ApiErrorCode errorCode, UserRegistration registration) {
        this.errorCode = errorCode;
        this.registration = registration;
    }

    /**
     * The request did not reach the server.
     */
    public static RegistrationResult networkFailure() {
        return new RegistrationResult(ApiErrorCode.NETWORK_FAILURE_ERROR, null);
    }

    public ApiErrorCode getErrorCode() {
        return errorCode;
    }

    public UserRegistration getRegistration() {
        return registration;
    }
}
