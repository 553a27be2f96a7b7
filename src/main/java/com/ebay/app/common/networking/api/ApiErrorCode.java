/*
 * Lists application error categories and gives each a CamelCase name through toString, which
 * toThrowable uses as the message of a plain Throwable.
 */
package com.ebay.app.common.networking.api;

public enum ApiErrorCode {
    NO_ERROR,
    NO_ERROR_CACHE_VALID,
    BIZ_ERROR,
    TRANSITORY_ERROR,
    NETWORK_FAILURE_ERROR,
    SECURITY_ERROR,
    SERVER_SIDE_ERROR,
    PROGRAMMING_ERROR,
    NO_IMAGE_ERROR,
    NO_MATCHING_EMAIL_ERROR, // no email found that matches the one user tried to register.
    SESSION_TIMEOUT_ERROR;

    @Override
    public String toString() {
        // Every current constant has its own case; a constant without one would reach default and
        // print as NoError, so new constants need a case here.
        switch(this) {
            case NO_ERROR:
                return "NoError";
            case NO_ERROR_CACHE_VALID:
                return "NoErrorCacheValid";
            case BIZ_ERROR:
                return "BizError";
            case TRANSITORY_ERROR:
                return "TransitoryError";
            case NETWORK_FAILURE_ERROR:
                return "NetworkFailureError";
            case SECURITY_ERROR:
                return "SecurityError";
            case SERVER_SIDE_ERROR:
                return "ServerSideError";
            case PROGRAMMING_ERROR:
                return "ProgrammingError";
            case NO_IMAGE_ERROR:
                return "NoImageError";
            case NO_MATCHING_EMAIL_ERROR:
                return "NoMatchingEmailError";
            case SESSION_TIMEOUT_ERROR:
                return "SessionTimeoutError";
            default:
                return "NoError";
        }
    }

    /**
     * The Throwable has no cause, and its stack trace is taken where toThrowable is called rather
     * than where the error arose.
     */
    public Throwable toThrowable() {
        return new Throwable(this.toString());
    }
}
