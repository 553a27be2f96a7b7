package com.ebay.app.common.utils.functional;

/**
 * A function from one value to another.
 */
public interface Function<T, R> {
    R apply(T value);
}
