package com.ebay.app.common.exceptions;

/**
 * Reports an API response that does not follow the API's specification, naming the call.
 */
public class ApiSpecificationException extends RuntimeException {

    public ApiSpecificationException(String apiName, String message) {
        super(apiName + ": " + message);
    }
}
