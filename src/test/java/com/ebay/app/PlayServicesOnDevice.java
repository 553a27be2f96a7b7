package com.ebay.app;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services app (part of the host, not of this program):
 * Robolectric's device has no Play services installed, so the library is told that a current one
 * is. Registered for every run in robolectric.properties.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class PlayServicesOnDevice {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
