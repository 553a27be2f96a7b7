/*
 * Lazily created singleton that reads from remote config whether Admarkt registration is enabled,
 * defaulting to true.
 */
package com.ebay.app.admarkt

import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager

class AdmarktConfig private constructor() {

    fun isRegistrationEnabled() = FirebaseRemoteConfigManager.getConfig().getBoolean("bAdmarktRegistrationEnabled", true)

    companion object {
        val instance: AdmarktConfig by lazy { AdmarktConfig() }
    }
}
