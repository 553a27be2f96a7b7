package com.ebay.core.networking.api;

/**
 * Error detail made of a message and a code.
 */
public class ApiErrorDetail {

    private String message;
    private String code;

    /**
     * Either argument may be null. Values are stored as given and have no setters.
     */
    public ApiErrorDetail(String message, String code) {
        this.message = message;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
