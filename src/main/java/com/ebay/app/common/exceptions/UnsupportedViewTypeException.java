package com.ebay.app.common.exceptions;

/**
 * Thrown by an adapter asked for a view type that it has no view for.
 */
public class UnsupportedViewTypeException extends RuntimeException {

    public UnsupportedViewTypeException(String message) {
        super(message);
    }
}
