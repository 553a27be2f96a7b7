/*
 * Decides whether an attribution network name refers to Facebook, ignoring case, and holds the
 * replacement label.
 */
package com.ebay.app.common.analytics.adjust;

public class NetworkUtils {
    public static String privateNetworkLabel = "Private";

    public static boolean isFacebookNetwork(String network) {
        return network != null && network.toLowerCase().contains("facebook");
    }
}
