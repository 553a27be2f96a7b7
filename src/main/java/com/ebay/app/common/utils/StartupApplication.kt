package com.ebay.app.common.utils

abstract class StartupApplication : BaseApplication() {
  private val startupHelper = AnalyticsInitializer()

  /**
   * Final, so subclasses cannot change this order.
   */
  final override fun onCreate() {
    // Set before the skip check, so the instance is available even when startup is skipped.
    BaseApplication.instance = this
    if (shouldSkipStartup()) return

    startupHelper.initializeAnalytics()

    // Repo listeners are registered before the base application is created.
    registerRepoListeners()

    super.onCreate()

    installSecurityProvider()
  }

  abstract fun registerRepoListeners()

  abstract fun installSecurityProvider()
}
