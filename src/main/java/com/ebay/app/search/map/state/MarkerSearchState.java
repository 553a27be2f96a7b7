/*
 * Pairs map search parameters with a map marker. Both are set once in the constructor and can only
 * be read afterwards, since there are no setters.
 */
package com.ebay.app.search.map.state;

import com.ebay.app.search.map.models.MapMarker;
import com.ebay.app.search.map.models.MapSearchParameters;

public class MarkerSearchState {
    private MapSearchParameters searchParameters;
    private MapMarker marker;

    public MarkerSearchState(MapSearchParameters searchParameters, MapMarker marker) {
        this.searchParameters = searchParameters;
        this.marker = marker;
    }

    public MapMarker getMarker() {
        return marker;
    }

    public MapSearchParameters getSearchParameters() {
        return searchParameters;
    }
}
