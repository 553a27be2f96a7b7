package com.ebay.app.common.exceptions;

/**
 * Thrown when an optional attribute has no value, so that it is left out of what is sent.
 */
public class BlankOptionalAttributeException extends Exception {

    public BlankOptionalAttributeException() {
        super();
    }

    public BlankOptionalAttributeException(String attributeName) {
        super("Optional attribute has no value: " + attributeName);
    }
}
