package com.ebay.app;

import android.os.Looper;

import com.ebay.app.userAccount.UserAccountManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the job tests: the backend replacement (stubs/backend) that the build starts before the tests and
 * name in the system property backend.url, its test-only controls, and a wait that runs the main
 * looper while the app's calls answer on other threads.
 */
public final class TestBackend {

    private TestBackend() {
    }

    public static String url() {
        String url = System.getProperty("backend.url", "");
        assertFalse("backend.url names no backend (run through Maven)", url.isEmpty());
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Reloads the seed data and empties the outbox. */
    public static void reset() throws Exception {
        call("POST", "/_test/reset");
    }

    /** Answers the body of a call to the backend, failing on an error status. */
    public static String call(String method, String path) throws Exception {
        return call(method, path, null);
    }

    /** Answers the body of a call to the backend made as the app's signed-in user, failing on an error status. */
    /** The push subscriptions that the backend holds (its test listing), for a wait's condition. */
    public static String pushSubscriptions() {
        try {
            return call("GET", "/_test/push");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String callAsUser(String method, String path) throws Exception {
        UserAccountManager user = UserAccountManager.getInstance();
        return call(method, path, "id=\"" + user.getUserId() + "\", token=\"" + user.getUserToken() + "\"");
    }

    private static String call(String method, String path, String userAuthorization) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url() + path).openConnection();
        connection.setRequestMethod(method);
        if (userAuthorization != null) {
            connection.setRequestProperty("X-ECG-Authorization-User", userAuthorization);
        }
        if ("POST".equals(method)) {
            connection.setDoOutput(true);
            connection.getOutputStream().close();
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(out);
            }
            String body = out.toString(StandardCharsets.UTF_8);
            if (status >= 400) {
                fail(method + " " + path + " answered " + status + ": " + body);
            }
            return body;
        }
    }

    /** Answers the status of a form post to the backend, such as the app's log-in sends. */
    public static int postForm(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void idleUntil(String what, long timeoutMillis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
