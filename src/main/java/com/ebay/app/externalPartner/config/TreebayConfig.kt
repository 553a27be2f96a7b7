/*
 * Reads Treebay search-results settings from Firebase Remote Config. Each getter looks its key up
 * again on every call and passes a value from the SponsoredAdConfig2 singleton as the second
 * argument.
 */
package com.ebay.app.externalPartner.config

import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2

class TreebayConfig {
    /**
     * The singleton is fetched once per TreebayConfig, but its properties are read again on each
     * getter call.
     */
    private val adConfig: SponsoredAdConfig2 = SponsoredAdConfig2.getInstance()

    fun getStartPosition() = FirebaseRemoteConfigManager.getConfig().getInt(START_POSITION, adConfig.maxAdsPerPage)

    fun getOffset() = FirebaseRemoteConfigManager.getConfig().getInt(OFFSET_POSITION, adConfig.minAdsPerPage)

    fun isEnabled() = FirebaseRemoteConfigManager.getConfig().getBoolean(TREEBAY_CONFIG_ENABLED, adConfig.isGridEnabled())

    fun showApproxLabel() = FirebaseRemoteConfigManager.getConfig().getBoolean(TREEBAY_SHOW_APPROX_LABEL, adConfig.isFooterEnabled())

    companion object {
        // Firebase keys for Treebay
        private const val TREEBAY_CONFIG_ENABLED = "bTreebayEnabled"
        // Keys read with getBoolean start with b, and keys read with getInt start with i.
        private const val TREEBAY_SHOW_APPROX_LABEL = "bTreebayShowApproxLabel"
        private const val START_POSITION = "iTreebaySRPStartPosition"
        private const val OFFSET_POSITION = "iTreebaySRPOffset"
    }
}
