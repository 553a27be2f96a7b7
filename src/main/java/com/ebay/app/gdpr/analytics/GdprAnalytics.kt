package com.ebay.app.gdpr.analytics

/**
 * The presenter uses GdprAnalyticsImpl by default but accepts any implementation.
 */
interface GdprAnalytics {

    /**
     * The GDPR dialog was launched
     */
    fun trackLaunch()

    /**
     * User clicked the button to accept all the vendors
     */
    fun trackAcceptAll()

    /**
     * User clicked the option to modify vendor selection
     */
    fun trackModify()
}
