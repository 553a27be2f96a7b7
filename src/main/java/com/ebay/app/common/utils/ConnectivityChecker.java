/*
 * Answers whether the device has an active network that is connected, by asking the system
 * connectivity service through the app instance.
 */
package com.ebay.app.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is connected to a network.
 */
public class ConnectivityChecker {

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppInstance.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }
}
