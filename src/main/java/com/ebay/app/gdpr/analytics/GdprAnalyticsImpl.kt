/*
 * Sends each GDPR dialog event as a secondary action under one shared category, building a new
 * AnalyticsBuilder for every call.
 */
package com.ebay.app.gdpr.analytics

import com.ebay.app.common.analytics.AnalyticsBuilder

object GdprAnalyticsImpl : GdprAnalytics {
    override fun trackLaunch() {
        AnalyticsBuilder().setCategoryName("GDPRCMP").trackSecondaryAction("GDPRLaunch")
    }

    override fun trackAcceptAll() {
        AnalyticsBuilder().setCategoryName("GDPRCMP").trackSecondaryAction("GDPRAcceptAll")
    }

    override fun trackModify() {
        AnalyticsBuilder().setCategoryName("GDPRCMP").trackSecondaryAction("GDPRModify")
    }
}
