/*
 * Carries one Location, set at construction and read back through its only getter.
 */
package com.ebay.app.common.location.event;

import com.ebay.app.common.location.models.Location;

public class LocationHolder {

    private Location location;

    public LocationHolder(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
