/*
 * Base for chips whose labels depend on search metadata, kept in a protected field that subclasses
 * read when building labels. Equality adds the metadata to the parent checks, while the hash is
 * taken from the metadata alone.
 */
package com.ebay.app.search.chips.models;

import com.ebay.app.search.models.SearchMetaData;

public abstract class SearchMetaChip<T> extends RefineChip<T> {

    protected SearchMetaData metaData;

    /**
     * Leaves value and metadata null until their setters are called.
     */
    public SearchMetaChip() {}

    public SearchMetaChip(T value, SearchMetaData metaData) {
        super(value);
        setMetaData(metaData);
    }

    public void setMetaData(SearchMetaData metaData) {
        this.metaData = metaData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        SearchMetaChip that = (SearchMetaChip) o;

        if (!super.equals(o)) {
            return false;
        }

        if (metaData != null) {
            return metaData.equals(that.metaData);
        } else {
            return that.metaData == null;
        }
    }

    @Override
    public int hashCode() {
        return metaData != null ? metaData.hashCode() : 0;
    }
}
