/*
 * Launch options read from the splash intent's extras for the startup view model.
 */
package com.ebay.app.common.startup

data class SplashScreenIntent(val callbackActivity: String?, val treatAsDeeplink: Boolean, val isDeeplinkActivity: Boolean)
