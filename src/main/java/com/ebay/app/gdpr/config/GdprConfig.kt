/*
 * Holds GDPR settings, with one lazily built shared instance that uses the constructor defaults.
 */
package com.ebay.app.gdpr.config

import com.ebay.app.abTesting.firebase.FirebaseConfigWrapper
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager

open class GdprConfig(
        val gdprEnabledDefault: Boolean = false,
        private val remoteConfig: FirebaseConfigWrapper = FirebaseRemoteConfigManager.getConfig()
) {
    companion object {
        @JvmStatic
        val instance by lazy { SingletonHolder.defaultConfig }
    }

    private object SingletonHolder {
        val defaultConfig = GdprConfig()
    }

    val redirectUrl = "consent.completed.redirect"

    /**
     * Reads the remote flag once and caches it, falling back to gdprEnabledDefault; later remote
     * changes don't reach this instance.
     */
    val gdprEnabled by lazy {
        remoteConfig.getBoolean("bGdprEnabled", gdprEnabledDefault)
    }

    open val firstText: String
        get() = ""

    open val secondText: String
        get() = ""
}
