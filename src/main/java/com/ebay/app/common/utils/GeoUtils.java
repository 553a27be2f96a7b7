package com.ebay.app.common.utils;

import com.google.android.gms.maps.model.LatLng;

public class GeoUtils {

    /**
     * Mean Earth radius. Both methods treat the Earth as a sphere of this radius.
     */
    private static final double EARTH_RADIUS_METERS = 6371009;

    /**
     * Calculates the destination point from an origin, a distance and a bearing.
     *
     * @param origin Starting form LatLng object
     * @param distance Distance from origin in meters
     * @param bearing Clockwise bearing from North pole in degrees
     * @return Destination LatLng object
     */
    public static LatLng destinationPoint(LatLng origin, double distance, double bearing){
        // Angular distance in radians. For example, 1000 m gives about 0.000157.
        double distanceRadius = distance/EARTH_RADIUS_METERS;
        double bearingRadians = Math.toRadians(bearing);
        double fromLatRadians = Math.toRadians(origin.latitude);
        double fromLngRadians = Math.toRadians(origin.longitude);
        double cosDistanceRadius = Math.cos(distanceRadius);
        double sinDistanceRadius = Math.sin(distanceRadius);
        double sinFromLatRadius = Math.sin(fromLatRadians);
        double cosFromLatRadians = Math.cos(fromLatRadians);

        double sinToLatRadians = sinFromLatRadius
                * cosDistanceRadius + cosFromLatRadians
                * sinDistanceRadius
                * Math.cos(bearingRadians);

        double toLatRadians = Math.asin(sinToLatRadians);

        // The longitude is not wrapped, so near the antimeridian results can fall outside -180 to
        // 180 degrees.
        double toLngRadians = fromLngRadians
                + Math.atan2(
                sinDistanceRadius
                        * cosFromLatRadians
                        * Math.sin(bearingRadians),
                cosDistanceRadius
                        - sinFromLatRadius
                        * sinToLatRadians
        );

        return new LatLng(Math.toDegrees(toLatRadians), Math.toDegrees(toLngRadians));
    }

    /**
     * Calculates shortest distance in meters between two pairs of latitude/longitude
     *
     * @param from starting point
     * @param to end point
     * @return calculated distance in meters
     */
    public static double distanceMeters(LatLng from, LatLng to) {
        // Haversine formula. One degree of latitude along a meridian comes out at about 111,195 m.
        double fromLatRadians = Math.toRadians(from.latitude);
        double toLatRadians = Math.toRadians(to.latitude);

        double sinDeltaLng = Math.sin((Math.toRadians(from.longitude) - Math.toRadians(to.longitude)) * 0.5);
        double sinDeltaLat = Math.sin((fromLatRadians - toLatRadians) * 0.5);
        double radicand = sinDeltaLat * sinDeltaLat + sinDeltaLng * sinDeltaLng * Math.cos(fromLatRadians) * Math.cos(toLatRadians);

        return 2.0d * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(radicand));
    }
}
