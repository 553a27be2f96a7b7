package com.ebay.core.error;

/**
 * A wrapper around a throwable.
 */
public class ErrorWrapper {

    private final Throwable cause;

    /**
     * Stores the given throwable unchanged. No null check is made.
     */
    public ErrorWrapper(Throwable cause) {
        super();
        this.cause = cause;
    }
}
