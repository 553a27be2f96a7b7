package com.ebay.app.common.utils;

public class RangeFactory {
    public LocationService.LocationTimer createRange(long millisInFuture, long minimumDistanceInMetres, LocationService service) {
        // Creating the inner class needs an enclosing service instance, hence service.new.
        return service.new LocationTimer(millisInFuture, minimumDistanceInMetres);
    }
}
