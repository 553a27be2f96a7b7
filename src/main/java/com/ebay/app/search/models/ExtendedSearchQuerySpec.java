package com.ebay.app.search.models;

/**
 * What an extended search (the results beyond the user's own search area) asks for: nearby
 * results, and how far out (the zoom type). Specs with equal values are equal.
 */
public class ExtendedSearchQuerySpec {

    private final boolean nearby;
    private final String zoomType;

    public ExtendedSearchQuerySpec(boolean nearby, String zoomType) {
        this.nearby = nearby;
        this.zoomType = zoomType;
    }

    public boolean isNearby() {
        return nearby;
    }

    public String getZoomType() {
        return zoomType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExtendedSearchQuerySpec)) {
            return false;
        }
        ExtendedSearchQuerySpec that = (ExtendedSearchQuerySpec) o;
        return nearby == that.nearby && (zoomType != null ? zoomType.equals(that.zoomType) : that.zoomType == null);
    }

    @Override
    public int hashCode() {
        return 31 * (nearby ? 1 : 0) + (zoomType != null ? zoomType.hashCode() : 0);
    }
}
