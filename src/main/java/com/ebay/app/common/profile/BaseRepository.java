package com.ebay.app.common.profile;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.CompletionCallback;

import retrofit2.Call;

/**
 * Simple local caching implementation, storing ResponseModels.
 *
 * Mimics retrofit's onSuccess/onError behavior to deliver single data models to subscribers.
 */
public abstract class BaseRepository<T, RawType> {

    /**
     * The duration that items are cached by default. 10 minutes.
     */
    protected long getTtlMillis() {
        // 600,000 ms. It applies only when isExpiring returns true.
        return 60 * 10 * 1000;
    }

    /**
     * In Flight requests.
     */
    protected ConcurrentHashMap<String, Call<RawType>> inFlightCalls = new ConcurrentHashMap<>();

    /**
     * The In-memory cache of models.
     */
    protected ConcurrentHashMap<String, DatedValue<T>> cache = new ConcurrentHashMap<>();

    /**
     * Mark that this repository holds data that might be stale and should be refreshed.
     * In most cases, you do not need to override this.
     */
    protected boolean isExpiring() {
        // When false, a stored entry never goes stale; only removeCached or clearCache forces a
        // new call.
        return false;
    }

    /**
     * All registered listeners.
     */
    protected final Set<RepositoryListener<T>> listeners =
            Collections.synchronizedSet(Collections
                    .newSetFromMap(new ConcurrentHashMap<RepositoryListener<T>, Boolean>()));

    /**
     * Load data without a completion callback.  If there is a fresh cached value, it is
     * delivered immediately and no call is made.
     */
    protected void load(final String key, final Callable<Call<RawType>> fetch) {
        load(key, fetch, null);
    }

    /**
     * Load data
     *
     * @param key The cache key
     * @param buildCall Used to fetch the data
     * @param callback An optional completion callback, called with the data, or with null on
     *                 failure
     */
    protected void load(final String key, final Callable<Call<RawType>> buildCall, final CompletionCallback<T> callback) {
        // On a fresh hit, listeners and the callback receive the cached value synchronously, and
        // no loading event is sent.
        if (hasFresh(key)) {
            onLoaded(key, getCached(key));
            if (callback != null) {
                callback.onComplete(getCached(key));
            }
        } else {
            // captures the loading state, to be communicated to all of the listeners.
            notifyLoading(key);

            /**
             * Only initialize a new call to the network if it hasn't started yet.
             * The only call that kick it off will notify all callbacks when finished.
             */
            if (!isInFlight(key)) {
                // If a call for this key is already in flight, this caller's callback is not
                // attached; the result reaches it only through listeners.
                try {
                    fetch(key, buildCall, callback);
                } catch (Exception e) {
                    // Exception thrown, call onError to notify of the error.
                    e.printStackTrace();
                    // Removing the key lets a later load retry. The exception may come from
                    // buildCall before any call was registered.
                    inFlightCalls.remove(key);
                    onError(key, ApiError.networkFailure());
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                }
            }
        }
    }

    /**
     * Fetch the data and post the result to the cache
     *
     * @param key The cache key
     * @param buildCall Used to fetch the data
     * @param callback An optional completion callback, called with the data, or with null on
     *                 failure
     * @throws Exception An error fetching data
     */
    protected void fetch(final String key, Callable<Call<RawType>> buildCall, final CompletionCallback<T> callback) throws Exception {
        // buildCall runs on the caller's thread; its exception reaches load's catch.
        Call<RawType> call = buildCall.call();
        // Registered before enqueue, so a load for the same key in between sees it in flight.
        inFlightCalls.put(key, call);
        call.enqueue(new SimpleApiCallback<RawType>() {
            @Override
            public void onSuccess(RawType rawType) {
                T transformed = parse(rawType);
                // store notifies listeners before the key leaves inFlightCalls and before the
                // callback runs.
                store(key, transformed);
                inFlightCalls.remove(key);
                if (callback != null) {
                    callback.onComplete(transformed);
                }
            }

            @Override
            public void onFail(ApiError apiError) {
                // Failures are not cached, so the next load for this key issues a new call.
                inFlightCalls.remove(key);
                BaseRepository.this.onError(key, apiError);
                if (callback != null) {
                    callback.onComplete(null);
                }
            }
        });
    }

    /**
     * Transform raw data into its usable type
     *
     * @param data The seed data
     * @return The transformed data
     */
    protected abstract T parse(RawType data);

    /**
     * Normalize the data (remove duplicates, etc)
     *
     * @param data The seed data
     * @return The normalized data
     */
    protected abstract T normalize(T data);

    /**
     * Check if a call is already in flight for this parameter key.
     *
     * @param key String of the parameter key
     * @return true if we are already calling for this item.
     */
    protected boolean isInFlight(final String key) {
        return inFlightCalls.containsKey(key);
    }

    /**
     * check if this key should no longer be cached, it is considered stale.
     *
     * @param key String of the parameter key.
     * @return true if we mark that this cache value is considered stale.
     */
    private boolean isStale(final String key) {
        if (!cache.containsKey(key)) {
            return true;
        }

        if (isExpiring()) {
            DatedValue<T> entry = cache.get(key);
            // abs makes a clock set backwards still age the entry. An entry stored 11 minutes ago
            // gives 660,000 > 600,000, so it is stale.
            long cacheDuration = Math.abs(System.currentTimeMillis() - entry.getTimestamp());
            return cacheDuration > getTtlMillis();
        }

        return false;
    }

    /**
     * Retrieve an object from the cache, or null if it does not exist.
     *
     * @param key the key of this ids object.
     * @return the object stored for this key.
     */
    protected T getCached(String key) {
        // A null key yields null instead of reaching ConcurrentHashMap, which rejects null keys.
        DatedValue<T> cachedValue = key != null ? cache.get(key) : null;
        return cachedValue != null ? cachedValue.getValue() : null;
    }

    /**
     * Checks if we have an in memory cache item.
     *
     * @param key the parameter key
     * @return true if we have a non stale cached item.
     */
    protected boolean hasFresh(final String key) {
        return cache.containsKey(key) && !isStale(key);
    }

    /**
     * Clear all cached memory.
     */
    public void clearCache() {
        cache.clear();
    }

    /**
     * removes an entry from the cache.
     *
     * @param key the key of the object to delete.
     */
    protected void removeCached(String key) {
        cache.remove(key);
    }

    /**
     * Store entry on the model object cache.
     *
     * @param key  The cache key
     * @param data The data to store
     */
    protected void store(String key, T data) {
        // Every stored value passes through normalize, so parse output is never cached as is.
        T normalized = normalize(data);
        putCached(key, normalized);
        onLoaded(key, normalized);
    }

    /**
     * Store the value in the cache
     *
     * @param key The cache key
     * @param value The value to store
     */
    protected void putCached(String key, T value) {
        // ConcurrentHashMap rejects nulls, so a null key or value is skipped silently, while store
        // still reports it to listeners.
        if (key != null && value != null) {
            cache.put(key, new DatedValue<>(value));
        }
    }

    /**
     * Adds a listener
     *
     * @param listener The listener
     */
    public void addListener(RepositoryListener<T> listener) {
        // Synchronize access to listeners
        synchronized (listeners) {
            // Locking the set itself matches the lock used by Collections.synchronizedSet, so
            // iteration in onLoaded and notifyLoading does not overlap changes.
            listeners.add(listener);
        }
    }

    /**
     * Removes a listener
     *
     * @param listener The listener to remove
     */
    public void removeListener(RepositoryListener<T> listener) {
        // Synchronize access to listeners
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Notify all listeners that the data has loaded
     *
     * @param key The cache key
     * @param data The loaded data
     */
    protected void onLoaded(String key, T data) {
        // Synchronize access to listeners
        synchronized (listeners) {
            for (RepositoryListener<T> responseListener : listeners) {
                responseListener.onLoaded(key, data);
            }
        }
    }

    /**
     * Notify all listeners that an error occurred
     *
     * @param key The cache key
     * @param error The error
     */
    protected void onError(String key, ApiError error) {
        // Iterates without the set's lock; the ConcurrentHashMap-backed view tolerates concurrent
        // changes without throwing.
        for (RepositoryListener<T> responseListener : listeners) {
            responseListener.onError(key, error);
        }
    }

    /**
     * Notify all listeners that data is loading
     *
     * @param key The cache key
     */
    protected void notifyLoading(String key) {
        // Synchronize access to listeners
        synchronized (listeners) {
            for (RepositoryListener<T> responseListener : listeners) {
                responseListener.onLoading(key);
            }
        }

    }
}
