/*
 * Immutable pair of a map marker and the search parameters it came from, built from a
 * MarkerSearchState and read back through the two getters.
 */
package com.ebay.app.search.mapsearch.events;

import com.ebay.app.search.map.models.MapMarker;
import com.ebay.app.search.map.models.MapSearchParameters;

/**
 * An event published in MapSearchController
 */
public class MapSearchEvent {
    private final MapMarker marker;
    private final MapSearchParameters searchParameters;

    public MapSearchEvent(MapMarker marker, MapSearchParameters searchParameters) {
        this.marker = marker;
        this.searchParameters = searchParameters;
    }

    public MapMarker getMarker() {
        return marker;
    }

    public MapSearchParameters getSearchParameters() {
        return searchParameters;
    }
}
