/*
 * Stand-in for Crashlytics 2.x (com.crashlytics.android, not served by any registry): a plain
 * stand-in for the crash-reporting service. Once Fabric is started with this kit, logged lines
 * and non-fatal exceptions go to the device log; nothing is sent anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void log(int priority, String tag, String msg) {
        if (Fabric.isInitialized(Crashlytics.class)) {
            Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
        }
    }

    public static void logException(Throwable throwable) {
        if (Fabric.isInitialized(Crashlytics.class) && throwable != null) {
            Log.w(TAG, "Non-fatal exception", throwable);
        }
    }
}
