/*
 * Pairs a list of locations with a query string. Both are final and set in the constructor, and
 * the same list reference is returned.
 */
package com.ebay.app.search.holders;

import com.ebay.app.common.location.models.Location;

import java.util.List;

public class LocationFilter {

    private final List<Location> locations;
    private final String query;

    public LocationFilter(List<Location> locations, String query) {
        this.locations = locations;
        this.query = query;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public String getQuery() {
        return query;
    }
}
