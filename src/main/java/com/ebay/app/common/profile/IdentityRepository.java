package com.ebay.app.common.profile;

/**
 * A repository that uses the input type as the output type.
 */
public abstract class IdentityRepository<T> extends BaseRepository<T, T> {

    protected IdentityRepository() {
    }

    /**
     * Identity parsing, since the data is already in the correct shape.
     * @param value Raw data
     * @return The same data
     */
    @Override
    protected T parse(final T value) {
        // RawType equals T here, so the raw response is cached without conversion.
        return value;
    }
}
