/*
 * Sends analytics events and caught exceptions to Crashlytics as log lines. onAppStart must run
 * first: outside debug mode it starts Fabric with Crashlytics and registers this object as an
 * AnalyticsDispatcher listener. In debug mode nothing is set up, and every log call returns early.
 * Primary and tertiary events are logged under their action, and secondary events under their page
 * name.
 */
package com.ebay.app.common.analytics

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.core.logging.StringUtils
import io.fabric.sdk.android.Fabric

/**
 * Listens to AnalyticsDispatcher for the App and logs analytics events and exceptions to Crashlytics.
 *
 * Registers with the AnalyticsDispatcher only if the App is not in debug mode.
 */
object CrashReportingTracker : AnalyticsDispatcher.AnalyticsListener {

    /**
     * Stays null until onAppStart runs outside debug mode; isCrashlyticsActive checks it.
     */
    private var fabricKit: Fabric? = null
    /**
     * Every event is logged at INFO, and nothing here changes this level.
     */
    private var level = Log.INFO

    fun onAppStart(appInstance: AppInstance) {
        if (!AppSettingsManager.getInstance().isDebugEnabled) {
            fabricKit = Fabric.with(appInstance, Crashlytics())
            AnalyticsDispatcher.getInstance().addListener(this)
        }
    }

    fun logException(e: Throwable) {
        if(!isCrashlyticsActive()) return
        Crashlytics.logException(e)
    }

    override fun onTertiary(analyticsData: AnalyticsBuilder) {
        logEvent(analyticsData.action, analyticsData)
    }

    override fun onSecondary(analyticsData: AnalyticsBuilder) {
        logEvent(analyticsData.pageName, analyticsData)
    }

    override fun onPrimary(analyticsData: AnalyticsBuilder) {
        logEvent(analyticsData.action, analyticsData)
    }

    private fun logEvent(action: String?, data: AnalyticsBuilder) {
        if(!isCrashlyticsActive()) return
        // A blank name is replaced before being passed as the tag; for example, a secondary event
        // with an empty page name logs (INFO, "UnknownLabel", data.toString()).
        Crashlytics.log(level, StringUtils.isBlank(action).let { blank ->
            when {
                blank -> "UnknownLabel"
                else -> action
            }
        }, data.toString())
    }

    /**
     * Active means Fabric was started and returns a non-null kit collection.
     */
    private fun isCrashlyticsActive() = fabricKit?.getKits() != null
}
