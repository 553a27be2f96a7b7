package com.ebay.app.postAd.fragments.contactInfo.universal;

import android.location.Location;

import com.ebay.app.postAd.utils.LocationViewState;
import com.google.android.gms.maps.model.LatLng;

/**
 * The universal location screen as its presenter drives it: the map, the address search box and
 * the messages shown while a location is being chosen.
 */
public interface LocationView {

    void setLocationViewState(LocationViewState locationViewState);

    /**
     * Writes the address into the search box; null leaves the box as it is.
     */
    void setSearchText(String text);

    /**
     * Puts the camera on a searched or stored point at once.
     */
    void showPreciseLocation(LatLng latLng);

    /**
     * Puts the camera on a location's centre at once, zoomed out to show the area around it.
     */
    void showApproximateLocation(LatLng latLng);

    /**
     * Draws the pin or circle for a location taken from the ad.
     */
    void showPrefilledLocation();

    /**
     * Flips the precision switch without it counting as the user's move.
     */
    void togglePrecisionSwitch();

    /**
     * Whether the map is ready; until then the camera cannot move.
     */
    boolean isMapReady();

    /**
     * The camera's target, or 0,0 while there is no map.
     */
    LatLng getMapCenter();

    /**
     * Animates the camera to the point at the zoom of the current precision.
     */
    void animateCameraTo(double latitude, double longitude);

    /**
     * Puts the camera on the market's default point.
     */
    void resetMapPosition();

    /**
     * Leaves the search box without an error, for a screen that starts with no location.
     */
    void showEmptyLocationHint();

    void showAddressError(int errorResId);

    void showMissingLocationError();

    /**
     * Asks for the postal code, starting from the given one.
     */
    void showPostalCodeError(String postalCode);

    /**
     * The location is complete and the screen is about to close.
     */
    void showLocationPrompt();

    void hideSuggestions();

    void geocode(String fullAddress);

    void reverseGeocode(Location location);

    /**
     * Starts looking for the device's location.
     */
    void startGeolocation();
}
