/*
 * Reports shortcut use to analytics through one builder set to the "AppShortcut" category; each
 * method sets a label for the shortcut and tracks a secondary action ending in "Opened" or
 * "Begin". AppShortcutManager calls the Opened methods from handleShortcutIntent and the Begin
 * methods from trackShortcutOpened.
 */
package com.ebay.app.common.shortcuts;

import com.ebay.app.common.analytics.AnalyticsBuilder;

/**
 * Handles the analytics tracking for the application shortcuts
 */
class ShortcutAnalytics {
    /**
     * Shared by every method; each sets its own label before tracking, so no call relies on a
     * label left by an earlier one.
     */
    private final AnalyticsBuilder tracker;

    ShortcutAnalytics() {
        tracker = new AnalyticsBuilder().setCategoryName("AppShortcut");
    }

    void trackSearchAdsOpened() {
        tracker.setLabel("SearchAds").trackSecondaryAction("SearchAdsShortcutOpened");
    }

    void trackPostAdOpened() {
        tracker.setLabel("PostAd").trackSecondaryAction("PostAdShortcutOpened");
    }

    void trackMyAdsOpened() {
        tracker.setLabel("MyAds").trackSecondaryAction("MyAdsShortcutOpened");
    }

    void trackSearchAdsBegin() {
        tracker.setLabel("SearchAds").trackSecondaryAction("SearchAdsShortcutBegin");
    }

    void trackPostAdBegin() {
        tracker.setLabel("PostAd").trackSecondaryAction("PostAdShortcutBegin");
    }

    void trackMyAdsBegin() {
        tracker.setLabel("MyAds").trackSecondaryAction("MyAdsShortcutBegin");
    }

}
