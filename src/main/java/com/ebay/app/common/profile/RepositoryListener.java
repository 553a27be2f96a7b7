package com.ebay.app.common.profile;

import com.ebay.app.common.networking.api.errors.ApiError;

/**
 * Every callback receives the key passed to load, letting one listener separate concurrent
 * requests.
 */
public interface RepositoryListener<T> {
    /**
     * Called when a request is in progress.
     * @param key the request.
     */
    void onLoading(String key);

    /**
     * Called when a network error occurs.
     * @param key the request.
     * @param apiError the error.
     */
    void onError(String key, ApiError apiError);

    /**
     * Called when data is loaded into the repository.
     * @param key the request.
     * @param data the data loaded into the repository
     */
    void onLoaded(String key, T data);

    /**
     * Simple adapter class so listeners can be trimmed up to only include the callbacks they care about.
     */
    class RepositoryListenerAdapter<T> implements RepositoryListener<T> {
        /**
         * All three bodies are empty, so subclasses override only what they need.
         */
        @Override
        public void onLoading(String key) {

        }

        @Override
        public void onError(String key, ApiError apiError) {

        }

        @Override
        public void onLoaded(String key, T data) {

        }
    }
}
