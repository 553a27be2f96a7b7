/*
 * Converts coordinates to base32 geohash strings with the ch.hsr.geohash library, either for one
 * point or for every cell covering a rectangle.
 */
package com.ebay.app.search.map.geohash;

import ch.hsr.geohash.BoundingBox;
import ch.hsr.geohash.GeoHash;
import ch.hsr.geohash.WGS84Point;
import ch.hsr.geohash.util.BoundingBoxGeoHashIterator;
import ch.hsr.geohash.util.TwoGeoHashBoundingBox;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashSet;
import java.util.Set;

public class GeoHashEncoder {

    /**
     * The level is the number of characters, so a level of 5 gives a five-character hash.
     */
    public String encode(double lat, double lng, int level) {
        return GeoHash.withCharacterPrecision(lat, lng, level).toBase32();
    }

    /**
     * Returns the base32 geohashes of the given precision that cover the box between the two corners.
     */
    public Set<String> getGeoHashesInBounds(LatLng topRight, LatLng bottomLeft, int level) {
        // The library's box takes the bottom-left corner first and the top-right second, the
        // reverse of this method's parameter order.
        BoundingBox boundingBox = new BoundingBox(new WGS84Point(bottomLeft.latitude, bottomLeft.longitude), new WGS84Point(topRight.latitude, topRight.longitude));
        BoundingBoxGeoHashIterator geoHashIterator = new BoundingBoxGeoHashIterator(TwoGeoHashBoundingBox.withCharacterPrecision(boundingBox, level));

        // A set keeps each cell once, and its order is not defined.
        Set<String> hashes = new HashSet<>();
        while (geoHashIterator.hasNext()) {
            hashes.add(geoHashIterator.next().toBase32());
        }

        return hashes;
    }
}
