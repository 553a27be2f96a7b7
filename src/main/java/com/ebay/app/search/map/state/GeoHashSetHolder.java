/*
 * Wraps a set of geohash strings in one object. The set is stored and returned as passed, with no
 * copy and no null check.
 */
package com.ebay.app.search.map.state;

import java.util.Set;

/**
 * Holds a set of geohash strings.
 */
public class GeoHashSetHolder {
    private Set<String> geoHashes;

    public GeoHashSetHolder(Set<String> geoHashes) {
        this.geoHashes = geoHashes;
    }

    public Set<String> getGeoHashes() {
        return geoHashes;
    }
}
