package com.ebay.app.common.utils;

import android.os.Looper;

/** Guard for sensitive DB operation using #checkNotOnMainThread */
public class DbThreadGuard {

    /** Throws runtime exception and crashes the test if we aren't on a background thread */
    public static void checkNotOnMainThread() {
        // Enforced only in test mode with debug disabled. In every other configuration this check
        // never throws.
        if (AppSettingsManager.getInstance().isTestMode() &&
                !AppSettingsManager.getInstance().isDebugEnabled() &&
                Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Do not access DB on main thread!");
        }
    }
}
