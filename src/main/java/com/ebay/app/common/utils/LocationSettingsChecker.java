/*
 * Asks the Google Play services location settings API whether the device's current settings can
 * satisfy a given location request, and hands the outcome to the caller's callback asynchronously
 * instead of returning it.
 */
package com.ebay.app.common.utils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

public class LocationSettingsChecker {

    public void checkSettings(LocationRequest locationRequest, GoogleApiClient googleApiClient,
                              ResultCallback<LocationSettingsResult> resultCallback) {
        // Prepare settings request for Google Location Settings API
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // The check goes through the caller's GoogleApiClient and returns a pending result at once
        // rather than blocking the calling thread.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient,
                builder.build());

        result.setResultCallback(resultCallback);
    }
}
