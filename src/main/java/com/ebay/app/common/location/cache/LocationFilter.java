package com.ebay.app.common.location.cache;

import com.ebay.app.common.location.models.Location;

import java.util.List;

public class LocationFilter {

    /**
     * Returns the matched locations unchanged; no filters are applied.
     */
    public List<Location> filterLocations(String query, List<Location> matchedLocations) {
        // Returns the very list passed in, so the caller and this method share the same object.
        return matchedLocations;
    }

}
