package com.ebay.app.common.events;

import java.util.List;

/**
 * Posted when the user picks a location: the chosen location ids, the search text that led
 * there, and the coordinates (decimal strings) when the pick came from the device's position.
 */
public class LocationEvent {

    private final List<String> locationIds;
    private final String searchText;
    private final String latitude;
    private final String longitude;

    public LocationEvent(List<String> locationIds, String searchText, String latitude, String longitude) {
        this.locationIds = locationIds;
        this.searchText = searchText;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public List<String> getLocationIds() {
        return locationIds;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
