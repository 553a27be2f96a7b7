package com.ebay.app.search.parameters;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.search.models.SearchParameters;

import java.util.List;

public class NearbySearchChecker {

    private AppConfig config;
    private LocationManager locationManager;

    public NearbySearchChecker() {
        // Uses the global config and the LocationManager returned by getOrCreateInstance. The
        // protected constructor lets both be supplied.
        this(AppConfig.instanceOf(), LocationManager.getOrCreateInstance());
    }

    protected NearbySearchChecker(AppConfig appConfig, LocationManager lm) {
        config = appConfig;
        locationManager = lm;
    }

    /**
     * Should show NearbySearch option?
     *
     * @param params     SearchParameters of the current search so we know whether we are currently searching with LatLong data
     */
    public boolean shouldShowNearbyOption(SearchParameters params) {
        // A search with lat/long data never offers the option, whatever its location ids.
        if (params.hasLatLng()) {
            return false;
        }
        List<String> locationIds = params.getLocationIds();

        // More than one location id: show the option
        if (locationIds.size() > 1) {
            return true;
        }

        // Our determination of whether or not we should show the NearbySearch option is going to be based on two things
        // 1) Are we searching at the correct level?
        // 2) Do we have the child details?
        Location loc = null;

        // With no location ids, loc stays null and the method returns false.
        if (locationIds.size() > 0) {
            loc = locationManager.getLocationById(locationIds.get(0));
        }

        // Did we find a location, and does it have children?
        if (null == loc || loc.getChildren().isEmpty()) {
            return false;
        }

        // Compare the location level against the configured limit
        return loc.getLocationLevel() <= config.getAttachmentCount();
    }
}
