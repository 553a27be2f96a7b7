package com.ebay.app.common.api;

/**
 * Interface that maps a raw data type to some other type. Used to map raw API response
 * values to non-API types for consumption by app code.
 */
public interface Mapper<T, RawT> {
    /**
     * Map a raw object to another object.
     * @param raw The raw object.
     * @return The mapped object.
     */
    T mapFromRaw(RawT raw);
}
