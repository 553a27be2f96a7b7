package com.ebay.app.userAccount.models.raw;

import com.ebay.app.userAccount.models.UserRegistration;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The error body the platform API sends when it refuses a registration: a message and the name of
 * the field it concerns.
 */
public class RawPapiRegistrationError {

    @SerializedName("message")
    private String message;

    @SerializedName("source")
    private String source;

    /**
     * Reads the error from a response body. A body that can't be read gives an error with no
     * message.
     */
    public static RawPapiRegistrationError createFromResponse(InputStream errorStream) {
        try {
            RawPapiRegistrationError error = new Gson().fromJson(
                    new InputStreamReader(errorStream, StandardCharsets.UTF_8), RawPapiRegistrationError.class);
            return error != null ? error : new RawPapiRegistrationError();
        } catch (JsonParseException e) {
            return new RawPapiRegistrationError();
        }
    }

    public String getMessage() {
        return message;
    }

    public String getSource() {
        return source;
    }

    /**
     * Maps the field names the API gives to the registration form's fields.
     */
    public static final class Source {
        private Source() {
        }

        public static UserRegistration.RegistrationField getRegistrationFieldFromSource(String source) {
            if (source == null) {
                return UserRegistration.RegistrationField.UNKNOWN;
            }
            switch (source) {
                case "email":
                    return UserRegistration.RegistrationField.EMAIL;
                case "password":
                    return UserRegistration.RegistrationField.PASSWORD;
                case "displayName":
                    return UserRegistration.RegistrationField.NAME;
                default:
                    return UserRegistration.RegistrationField.UNKNOWN;
            }
        }
    }
}
