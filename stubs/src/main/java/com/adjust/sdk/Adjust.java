/*
 * Stand-in for the Adjust attribution SDK (com.adjust.sdk, not served here: the one registry
 * query for it was refused). A plain stand-in for an ad-attribution service: it lets the app's
 * AdjustTracker run, sends nothing, and so never reports an attribution.
 */
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {

    private static final String TAG = "Adjust";
    private static volatile AdjustConfig config;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    /** Logs the event in verbose mode once started; nothing is sent. */
    public static void trackEvent(AdjustEvent event) {
        AdjustConfig started = config;
        if (started != null && started.getLogLevel() == LogLevel.VERBOSE) {
            Log.v(TAG, "Event " + event.getEventToken() + " (" + started.getEnvironment() + ")");
        }
    }
}
