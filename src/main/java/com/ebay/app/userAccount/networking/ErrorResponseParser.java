package com.ebay.app.userAccount.networking;

import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.HttpErrorMapper;
import com.ebay.app.common.networking.api.errors.ErrorResponse;
import com.ebay.app.userAccount.models.UserRegistration;
import com.ebay.app.userAccount.models.raw.RawPapiRegistrationError;
import com.ebay.app.userAccount.networking.error.RegistrationResult;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import org.simpleframework.xml.core.Persister;

import retrofit2.Response;

/**
 * Utility class for parsing API error responses to extract user-facing messages.
 */
public class ErrorResponseParser {
    private static final String logTag = Logger.tagFor(ErrorResponseParser.class);

    /**
     * Parse error response and extract relevant error information.
     *
     * @param response Retrofit response object that contains the error metadata
     * @return RegistrationResult containing the extracted error information
     */
    public static RegistrationResult parseError(Response response) {
        int errorCode = response.code();
        // The code is mapped from the HTTP status alone, whatever the body holds.
        ApiErrorCode errorCodeVal = HttpErrorMapper.toErrorCode(errorCode);

        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            String errorString = null;
            try {
                // string() consumes the body and can run only once, so both parsers below reuse
                // this string.
                errorString = errorBody.string();
            } catch (IOException io) {
                Logger.logWarningWithError(logTag, "Error extracting proper error message ", io);
            }

            // The ErrorResponse XML format is tried first, and the RawPapiRegistrationError format
            // second.
            UserRegistration registration = parseErrorJson(errorString, errorCode);
            if (registration != null) {
                return new RegistrationResult(errorCodeVal, registration);
            } else {
                // getBytes() encodes with the platform default charset.
                registration = errorString != null ? parseErrorStream(new ByteArrayInputStream(errorString.getBytes()), errorCode) : null;
                if (registration != null) {
                    return new RegistrationResult(errorCodeVal, registration);
                }
            }
        }
        // This is reached with no body, or when neither format matched. The result then carries
        // only the status-derived code.
        return new RegistrationResult(errorCodeVal, null);
    }

    /**
     * Parse an XML error body and extract registration information.
     *
     * @param errorString the raw error body as a string
     * @param errorCode   the HTTP status code associated with the error
     * @return UserRegistration containing the extracted error information or null if an error occurs
     */
    private static UserRegistration parseErrorJson(String errorString, int errorCode) {
        try {
            Persister converter = new Persister();
            ErrorResponse errorResponse = converter.read(ErrorResponse.class, errorString);

            String message = errorResponse.getFirstMessage();

            return UserRegistration.getBuilder("", "")
                    .setErrorCode(errorCode)
                    .setErrorMessage(message != null ? message : "")
                    .setErrorField(extractErrorField(errorResponse))
                    .build();
        } catch (Exception ignored) {
            // Not parsable here; the caller falls back to parsing the error stream
        }

        return null;
    }

    /**
     * Parse an error stream and extract registration information.
     *
     * @param errorStream the raw error body as an InputStream
     * @param errorCode   the HTTP status code associated with the error
     * @return UserRegistration containing the extracted error information or null if no message is found
     */
    private static UserRegistration parseErrorStream(InputStream errorStream, int errorCode) {
        RawPapiRegistrationError error =
                RawPapiRegistrationError.createFromResponse(errorStream);
        String message = error.getMessage();
        // A blank message counts as no match, so parseError falls back to a code-only result.
        if (StringUtils.isBlank(message)){
            return null;
        }
        return UserRegistration.getBuilder("", "")
                .setErrorCode(errorCode)
                .setErrorMessage(message)
                .setErrorField(RawPapiRegistrationError.Source.getRegistrationFieldFromSource(error.getSource()))
                .build();
    }

    /**
     * Extract the field that caused the error from the error response.
     *
     * @param errorResponse the parsed error response
     * @return the field that caused the error, or null if not found
     */
    private static UserRegistration.RegistrationField extractErrorField(ErrorResponse errorResponse) {
        String xpath = errorResponse.getFirstFieldXpath();
        if (xpath != null) {
            // Password is checked before email, so an xpath containing both yields PASSWORD.
            // Matching is case-sensitive.
            if (xpath.contains("password")) {
                return UserRegistration.RegistrationField.PASSWORD;
            }
            if (xpath.contains("email")) {
                return UserRegistration.RegistrationField.EMAIL;
            }
        }
        return null;
    }
}
