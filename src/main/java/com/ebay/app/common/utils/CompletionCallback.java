package com.ebay.app.common.utils;

/**
 * Called once when an asynchronous step ends, with its result, or null when it failed.
 */
public interface CompletionCallback<T> {
    void onComplete(T result);
}
