package com.ebay.app;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Part of the host: a device always has its ANDROID_ID, which Robolectric's device leaves unset.
 * Before each Application is created this gives the device one. Registered in META-INF/services.
 */
public class AndroidIdOnDevice implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5d1a4c0e9b7f3a21");
    }
}
