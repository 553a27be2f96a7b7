/*
 * An immutable pair of a string key and a long timestamp, both set in the constructor and read
 * only through getters.
 */
package com.ebay.core.error;

/**
 * A string key paired with a timestamp.
 */

public class CacheKey {

    private final String key;

    private final long timestamp;

    public CacheKey(String key, long timestamp) {
        this.key = key;
        this.timestamp = timestamp;
    }

    public String getKey() {
        return key;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
