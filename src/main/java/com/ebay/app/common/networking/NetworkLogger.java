/*
 * Writes debug logs of HTTP requests and responses, doing nothing unless the app is in test mode
 * and logging is not paused. logRequest writes the request body into a buffer to read it.
 * logResponse consumes the response body and returns a rebuilt Response, so callers must go on
 * with the returned object. Bodies are cut to 5000 characters, and namespace declarations that
 * match one fixed schema pattern are shortened before logging.
 */
package com.ebay.app.common.networking;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.core.logging.Logger;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Log the request and response for the network communication.
 *
 */
public class NetworkLogger {
    private static final String TAG = Logger.tagFor(NetworkLogger.class);

    /**
     * When set, request and response logging is skipped.
     */
    private static boolean loggingPaused = false;

    /**
     * Log the request info
     */
    void logRequest(final Request request) {
        // Test mode gates everything, so in normal runs no header is read and no body is buffered.
        if (!AppSettingsManager.getInstance().isTestMode() || loggingPaused) {
            return;
        }
        StringBuilder builder = new StringBuilder("");
        builder.append(request.method()).append(" on ").append(request.url().toString()).append("\n");
        for (String headerKey : request.headers().names()) {
            // names() holds each header name once and get returns its last value, so a header sent
            // twice is logged on one line with its second value.
            builder.append(String.format("w/ request header '%s' = '%s'", headerKey, request.headers().get(headerKey))).append("\n");
        }
        String body = readRequestBody(request);
        // An empty string means either no body or a failed read, and in both cases the body
        // section is skipped.
        if (!TextUtils.isEmpty(body)) {
            // The number logged is the character count after truncation, so it tops out at 5000.
            builder.append("w/ body (").append(body.length()).append(" bytes)");
            // Multipart bodies are logged by size only, without their content.
            if (isLoggableContentType(request.body().contentType().type())) {
                builder.append(" :\n");
                builder.append(stripXmlNamespaces(body));
            }
        }
        Logger.logDebug(TAG, builder.toString());
    }

    /**
     * Log the response info
     */
    @SuppressLint("DefaultLocale")
    Response logResponse(final Response response, long latProcessing) throws IOException {
        if (!AppSettingsManager.getInstance().isTestMode() || loggingPaused) {
            return response;
        }
        StringBuilder builder = new StringBuilder("");
        builder.append("received response for ").append(response.request().url().toString()).append(" in: ").append(latProcessing).append("ms").append("\n");
        builder.append(" status: ").append(response.code()).append("\n");
        for (String headerKey : response.headers().names()) {
            builder.append(String.format("w/ response header: '%s' = '%s'", headerKey, response.headers().get(headerKey))).append("\n");
        }
        String body = response.body().string();
        //Since the body stream can be read only once, we need to use the returned new response
        ResponseBody oldBody = response.body();
        Response newResponse = response.newBuilder()
                .body(ResponseBody.create(oldBody.contentType(), body.getBytes()))
                .build();
        // The length is taken before stripping and truncation, so it counts the characters of the
        // whole body.
        int bytes = body.length();
        body =  stripXmlNamespaces(body);
        if (body.length() > 5000) {
            body = body.substring(0,5000);
        }
        builder.append(String.format("w/ body (%d bytes) : ", bytes)).append("\n").append(body);
        Logger.logDebug(TAG, builder.toString());
        return newResponse;
    }

    private String stripXmlNamespaces(String body) {
        String ns = "xmlns:[a-z0-9]+=\"http://www\\.belrevex\\.com/schema/([a-z0-9]+/?)+\" ?";
        String replacement = "...xmlns:ns... ";
        // With two matching declarations, the first becomes "...xmlns:ns... " and the second is
        // removed, which leaves one marker per body.
        return body.replaceFirst(ns, replacement).replaceAll(ns, "");
    }

    private boolean isLoggableContentType(String contentTypeType) {
        return !contentTypeType.equals("multipart");
    }

    private String readRequestBody(Request request) {
        try {
            Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            String body = buffer.readUtf8();
            if (body.length() > 5000) {
                body = body.substring(0,5000);
            }
            return body;
        } catch (final Exception e) {
            return "";
        }
    }
}
