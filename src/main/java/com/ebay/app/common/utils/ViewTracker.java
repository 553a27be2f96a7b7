/*
 * Times how long a screen stays shown using elapsed realtime, which ignores wall-clock changes,
 * and reports whole seconds labelled with the activity's class name.
 */
package com.ebay.app.common.utils;

import android.app.Activity;
import android.os.SystemClock;

import com.ebay.app.common.analytics.AnalyticsBuilder;

/**
 * Measures how long a screen stays visible and reports it when the screen is hidden.
 */
public class ViewTracker {

    private final String screenName;
    private long visibleSince = -1;

    public ViewTracker(Activity activity) {
        screenName = activity.getClass().getSimpleName();
    }

    public void onScreenVisible() {
        visibleSince = SystemClock.elapsedRealtime();
    }

    public void onScreenHidden() {
        // -1 means no show is pending, so a hide without a show, or a second hide, reports
        // nothing.
        if (visibleSince < 0) {
            return;
        }
        long seconds = (SystemClock.elapsedRealtime() - visibleSince) / 1000;
        visibleSince = -1;
        new AnalyticsBuilder()
                .setCategoryName(screenName)
                .setLabel(String.valueOf(seconds))
                .trackSecondaryAction("ScreenViewDuration");
    }
}
