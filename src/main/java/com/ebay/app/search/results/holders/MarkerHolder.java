/*
 * Holds one MapMarker given at construction and returns it unchanged from getMarker.
 */
package com.ebay.app.search.results.holders;

import com.ebay.app.search.map.models.MapMarker;

public class MarkerHolder {
    private MapMarker marker;

    public MarkerHolder(MapMarker marker) {
        this.marker = marker;
    }

    public MapMarker getMarker() {
        return marker;
    }
}
