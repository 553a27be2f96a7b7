package com.ebay.app.common.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Rates the device by its total memory, as the year in which such a device was typical; lighter
 * devices get fewer animations.
 */
public final class DeviceMemoryUtils {

    private static final long MB = 1024L * 1024L;

    private DeviceMemoryUtils() {
    }

    /**
     * @return the device's year class, or -1 when its memory can't be read
     */
    public static int getMemoryTier(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return -1;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        long total = info.totalMem;
        if (total <= 0) {
            return -1;
        }
        if (total <= 768 * MB) return 2010;
        if (total <= 1024 * MB) return 2011;
        if (total <= 1536 * MB) return 2012;
        if (total <= 2048 * MB) return 2013;
        if (total <= 3072 * MB) return 2014;
        if (total <= 4096 * MB) return 2015;
        return 2016;
    }
}
