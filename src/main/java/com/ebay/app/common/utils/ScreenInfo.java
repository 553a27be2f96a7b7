package com.ebay.app.common.utils;

/**
 * Facts about the device's screen.
 */
public class ScreenInfo {

    /** The user's font scale (1 for the default text size). */
    public float getScaleFactor() {
        return AppInstance.getInstance().getResources().getConfiguration().fontScale;
    }
}
