/*
 * Delays each request passing through OkHttp by a fixed number of milliseconds, blocking the
 * calling thread, then forwards it down the chain unchanged.
 */
package com.ebay.app.common.debug;

import com.ebay.core.logging.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * OkHttp Interceptor that adds latency to all API requests. Used for debugging.
 */
public class LatencyInterceptor implements Interceptor {
    // Tag for logging.
    private static final String TAG = Logger.tagFor(LatencyInterceptor.class);

    private final int latencyMillis;

    public LatencyInterceptor(int latencyMillis) {
        this.latencyMillis = latencyMillis;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            // If the sleep is interrupted, the delay is cut short and logged, but the request
            // still proceeds.
            Thread.sleep(latencyMillis);
        } catch (InterruptedException e) {
            Logger.logErrorWithThrowable(TAG, "error adding latency", e);
        }
        return chain.proceed(chain.request());
    }

    /**
     * Equality ignores latency: an instance with 500 ms equals one with 2000 ms, and hashCode is
     * the same class-based value for both.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return LatencyInterceptor.class.hashCode();
    }
}
