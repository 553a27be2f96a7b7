/*
 * Static helpers that read device state on demand: whether any network is connected or connecting,
 * the device's first non-loopback IPv4 address, and whether a WebView package is installed. No
 * state is kept between calls apart from the log tag.
 */
package com.ebay.app.common.networking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ebay.app.common.utils.AppInstance;
import com.ebay.core.logging.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Utility functions related networking and HTTP
 */
public class NetworkUtils {
    public static final String logTag = Logger.tagFor(NetworkUtils.class);

    /**
     * Checks if the viewer has access to any network.
     *
     * @return whether any network is connected or connecting
     */
    public static boolean isNetworkAvailable(Context context) {
        /* Calling android connectivity manager to check if network is available */
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null array is treated as no network available.
        NetworkInfo[] infoArr = cm.getAllNetworkInfo();
        if (infoArr == null) {
            return false;
        }

        // Each network that is connected or connecting adds one. A connecting wifi plus a
        // connected mobile network gives 2 and returns true. The count only feeds the log line and
        // the greater-than-zero test.
        int counter = 0;
        for (NetworkInfo ni : infoArr) {
            NetworkInfo.State state = ni.getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                counter++;
            }
        }

        Logger.logInfo(logTag, "networkAvailable: " + counter + " networks active");
        return counter > 0;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, upper-cased, and
     * skips IPv6 addresses. Returns null when nothing matches. Any exception, including
     * Collections.list receiving a null interface list, is logged and also yields null.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress().toUpperCase();
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logErrorWithThrowable(logTag, "error getting ip address", ex);
        }
        return null;
    }

    /**
     * Checks whether a WebView package is installed by iterating through all installed packages.
     */
    public static boolean isWebViewInstalled() {
        // Matches by substring, so any installed package whose name contains the WebView package
        // id counts. The loop stops at the first match.
        PackageManager pm = AppInstance.getContext().getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

        boolean webviewInstalled = false;
        for (PackageInfo packageInfo : packageInfos) {
            if (packageInfo.packageName.contains("com.google.android.webview")) {
                webviewInstalled = true;
                break;
            }
        }
        return webviewInstalled;
    }
}
