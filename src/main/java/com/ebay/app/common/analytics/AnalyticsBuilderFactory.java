package com.ebay.app.common.analytics;

/**
 * Factory class to vend {@link com.ebay.app.common.analytics.AnalyticsBuilder} classes.
 */
public class AnalyticsBuilderFactory {

    /**
     * Each call returns a new builder wired to the shared default managers.
     */
    public AnalyticsBuilder createBuilder() {
        return new AnalyticsBuilder();
    }

}
