/*
 * Stand-in for the Facebook SDK (com.facebook: core, login, app events, app links). A plain
 * stand-in for a sign-in service: it reaches no network and shows no login dialog, so a login
 * never succeeds on its own (each attempt ends as cancelled, unless a test has the next one answered
 * as an account's), Graph requests answer only that account's e-mail, app events are recorded
 * nowhere and no deferred app link is ever found.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /** The request codes that the SDK would use for its own activities. */
    private static final int REQUEST_CODE_OFFSET = 0xface;
    private static final int REQUEST_CODE_COUNT = 100;

    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= REQUEST_CODE_OFFSET && requestCode < REQUEST_CODE_OFFSET + REQUEST_CODE_COUNT;
    }
}
