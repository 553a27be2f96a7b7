/*
 * Routes each of the builder's three tracking calls to the matching track method of the
 * AnalyticsDispatcher singleton.
 */
package com.ebay.app.common.analytics;

/**
 * Event handler to dispatch events to the {@link com.ebay.app.common.analytics.AnalyticsDispatcher}.
 */
class DispatcherEventHandler implements AnalyticsEventHandler {
    @Override
    public void onPrimary(AnalyticsBuilder builder) {
        AnalyticsDispatcher.getInstance().trackPrimary(builder);
    }

    @Override
    public void onSecondary(AnalyticsBuilder builder) {
        AnalyticsDispatcher.getInstance().trackSecondary(builder);
    }

    @Override
    public void onTertiary(AnalyticsBuilder builder) {
        AnalyticsDispatcher.getInstance().trackTertiary(builder);
    }
}
