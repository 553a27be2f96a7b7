package com.ebay.app.common.utils

import com.ebay.app.common.analytics.CrashReportingTracker

/**
 * Starts crash reporting first thing at app start, before the configuration exists; the
 * analytics trackers that need the configuration start with the screens.
 */
class AnalyticsInitializer {
  fun initializeAnalytics() {
    CrashReportingTracker.onAppStart(AppInstance.getInstance())
  }
}
