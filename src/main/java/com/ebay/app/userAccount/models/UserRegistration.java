/*
 * Carries a registration answer as immutable fields that are filled once through a Builder.
 * getBuilder fixes the id and user name, the optional setters add error details, and build copies
 * them into a new UserRegistration.
 */
package com.ebay.app.userAccount.models;

/**
 * The answer to a registration: the new user's id and name, or the error that refused it and the
 * form field it concerns.
 */
public class UserRegistration {

    public enum RegistrationField {
        EMAIL, PASSWORD, NAME, UNKNOWN
    }

    private final String id;
    private final String username;
    private final int errorCode;
    private final String errorMessage;
    private final RegistrationField errorField;

    /**
     * Copies the builder's values, so changing the builder after build leaves results already
     * built as they were.
     */
    private UserRegistration(Builder builder) {
        id = builder.id;
        username = builder.username;
        errorCode = builder.errorCode;
        errorMessage = builder.errorMessage;
        errorField = builder.errorField;
    }

    public static Builder getBuilder(String id, String username) {
        return new Builder(id, username);
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public RegistrationField getErrorField() {
        return errorField;
    }

    public static class Builder {
        private final String id;
        private final String username;
        /**
         * When these are left unset, errorCode is 0 and errorMessage and errorField are null; no
         * other field marks success or failure.
         */
        private int errorCode;
        private String errorMessage;
        private RegistrationField errorField;

        private Builder(String id, String username) {
            this.id = id;
            this.username = username;
        }

        /**
         * Each setter returns the builder so calls can chain, as in getBuilder(id,
         * name).setErrorField(RegistrationField.EMAIL).build().
         */
        public Builder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder setErrorField(RegistrationField errorField) {
            this.errorField = errorField;
            return this;
        }

        public UserRegistration build() {
            return new UserRegistration(this);
        }
    }
}
