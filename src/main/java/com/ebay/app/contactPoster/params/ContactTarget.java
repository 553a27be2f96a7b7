/*
 * Holds a phone number with an optional attempt limit and timeout in seconds. The Integer fields
 * may be null, and no value is checked.
 */
package com.ebay.app.contactPoster.params;

public class ContactTarget {

    private String phoneNumber;
    private Integer maxAttempts;
    private Integer timeoutSeconds;

    public ContactTarget(String phoneNumber, Integer maxAttempts, Integer timeoutSeconds) {
        this.phoneNumber = phoneNumber;
        this.maxAttempts = maxAttempts;
        this.timeoutSeconds = timeoutSeconds;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Integer getMaxAttempts() {
        return maxAttempts;
    }

    public Integer getTimeoutSeconds() {
        return timeoutSeconds;
    }
}
