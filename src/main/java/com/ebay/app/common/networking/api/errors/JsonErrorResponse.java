/*
 * Parses a JSON error body with Gson into a single message field, and returns an empty instance
 * when reading or parsing throws.
 */
package com.ebay.app.common.networking.api.errors;

import java.io.InputStream;
import java.io.InputStreamReader;

import com.ebay.core.logging.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JsonErrorResponse {
    @SerializedName("message")
    @Expose
    private String message;

    public static JsonErrorResponse parse(InputStream serializedForm) {
        try {
            Gson gson = new GsonBuilder().create();

            // Gson returns null for an empty stream instead of throwing, so the result here can
            // still be null.
            return gson.fromJson(new InputStreamReader(serializedForm), JsonErrorResponse.class);
        } catch (Exception e) {
            return JsonErrorResponse.empty();
        }
    }

    public String getMessage() {
        // A blank message and a missing message both come back as null.
        return StringUtils.isBlank(message) ? null : message;
    }

    private static JsonErrorResponse empty() {
        return new JsonErrorResponse();
    }

}
