package com.ebay.app.common.analytics;

/**
 * Event handler interface for the tracking calls of {@link com.ebay.app.common.analytics.AnalyticsBuilder}.
 */
interface AnalyticsEventHandler {
    /**
     * onPrimary is called from track, onSecondary from trackSecondaryAction, and onTertiary from
     * send.
     */
    void onPrimary(AnalyticsBuilder builder);
    void onSecondary(AnalyticsBuilder builder);
    void onTertiary(AnalyticsBuilder builder);
}
