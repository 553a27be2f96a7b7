/*
 * Pairs a primary and a secondary list of Location objects; only the primary list has a getter.
 */
package com.ebay.app.common.location.event;

import com.ebay.app.common.location.models.Location;

import java.util.List;

/**
 * Simple holder for two lists of locations.
 */
public class LocationListsHolder {

    private List<Location> primaryLocations;
    private List<Location> secondaryLocations;

    /**
     * Both list references are stored as given, so later changes to either list show through this
     * holder.
     */
    public LocationListsHolder(List<Location> primaryLocations, List<Location> secondaryLocations) {
        this.primaryLocations = primaryLocations;
        this.secondaryLocations = secondaryLocations;
    }

    public List<Location> getPrimaryLocations() {
        return primaryLocations;
    }
}
