/*
 * Reads an XML error body with Simple XML into a list of general errors and a list of per-field
 * errors, then picks out the first message or field path. parse never throws: on any failure it
 * returns an empty instance whose getters return null.
 */
package com.ebay.app.common.networking.api.errors;

import java.io.InputStream;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * This is a basic class used for de-serializing an unknown error response from the server.
 *
 */
@Root(strict = false)
public class ErrorResponse {
    /**
     * This list is optional, but fieldErrors below is required by Simple XML's default. A body
     * without api-field-errors therefore fails to read, and parse falls back to the empty
     * instance.
     */
    @ElementList(name = "api-errors", entry = "api-error", required = false)
    public List<ErrorItem> errors;

    @ElementList(name = "api-field-errors", entry = "api-field-error")
    public List<FieldError> fieldErrors;

    public static ErrorResponse parse(InputStream serializedForm) {
        try {
            Serializer serializer = new Persister();
            return serializer.read(ErrorResponse.class, serializedForm);
        } catch (Exception e) {
            return ErrorResponse.empty();
        }
    }

    /**
     * General errors come first. For a field error only its first nested message is used, and null
     * is returned when neither list yields one.
     */
    public String getFirstMessage() {
        if (errors != null && !errors.isEmpty()) {
            return errors.get(0).message;
        }

        if (fieldErrors != null && fieldErrors.size() > 0) {
            FieldError spec = fieldErrors.get(0);

            if (spec.errors != null && !spec.errors.isEmpty()) {
                return spec.errors.get(0).message;
            }
        }

        return null;
    }

    public String getFirstFieldXpath() {
        if (fieldErrors != null && fieldErrors.size() > 0) {
            return fieldErrors.get(0).fieldXpath;
        }

        return null;
    }

    /**
     * Unknown child elements are skipped, but each api-error entry must contain a message element.
     */
    @Root(strict = false)
    public static class ErrorItem {
        @Element
        public String message;
    }

    @Root(strict = false)
    public static class FieldError {
        @ElementList(name = "api-errors", entry = "api-error")
        public List<ErrorItem> errors;

        @Element(name = "field-xpath", required = false)
        public String fieldXpath;
    }

    private static ErrorResponse empty() {
        return new ErrorResponse();
    }
}
