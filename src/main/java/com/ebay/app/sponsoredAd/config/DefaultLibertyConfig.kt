/*
 * Decides whether liberty sponsored ads run, both overall and on search result pages, and supplies
 * their definitions, variation, content url and test-variation preference. Outside test mode, both
 * checks read remote booleans. In test mode, as reported by StateUtils, the local disable switch
 * decides isEnabled(), and isFeatureEnabled uses a local override instead of the remote flag. A
 * feature is on only when isEnabled() is also true, so DisabledLibertyConfig, which returns false
 * there, turns every feature off.
 */
package com.ebay.app.sponsoredAd.config

import com.ebay.app.abTesting.firebase.FirebaseConfigWrapper
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager
import android.content.Context
import com.ebay.app.common.preferences.RxPreference
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.sponsoredAd.definitions.placeholders.SponsoredAdConfig

/**
 * Configuration for liberty sponsored ads.
 */
open class DefaultLibertyConfig(
        private val appInstance: AppInstance = AppInstance.getInstance(),
        private val firebaseConfig: FirebaseConfigWrapper = FirebaseRemoteConfigManager.getConfig()) {

    // In liberty test mode the local state decides instead of the remote config
    open fun isEnabled() = if (isTestMode) isTestModeEnabled
            else firebaseConfig.getBoolean(LIBERTY_ENABLED)

    /**
     * Test-mode state is read once per instance, so later changes in StateUtils only reach a new
     * DefaultLibertyConfig.
     */
    private var isTestMode = StateUtils().isLibertyTestMode()
    private var isTestModeEnabled = !StateUtils().isDisableLiberty()
    /**
     * Nothing in this class sets it, so in test mode isSrpEnabled() is false even when liberty is
     * enabled.
     */
    private var isTestModeSrpEnabled = false

    open fun isSrpEnabled() = isFeatureEnabled(isTestModeSrpEnabled, LIBERTY_ENABLED_SRP)

    private fun isFeatureEnabled(override: Boolean, flag: String): Boolean {
        val enabled = when(isTestMode) {
            true -> isEnabled() && override
            else -> isEnabled() && firebaseConfig.getBoolean(flag)
        }
        return enabled
    }

    /**
     * Controlled variations for liberty
     */
    open fun createVariation(): SponsoredAdVariation {
        return NoOpSponsoredAdVariation()
    }

    open fun getDefinitions(parameters: SearchParameters): MutableList<SponsoredAdConfig> = mutableListOf<SponsoredAdConfig>()

    /**
     * The content url sent with AdSense keys; empty while liberty has none, which leaves the
     * AdSense segment out.
     */
    open val contentUrl: String get() = ""

    /**
     * The liberty test variation picked in the debug screen (a StateUtils.LibertyTestVariation name).
     */
    open val testVariationPreference: RxPreference<String> by lazy {
        // The default is the name of LibertyTestVariation.a. Using lazy defers opening the private
        // shared preferences until the first read.
        RxPreference(LIBERTY_TEST_VARIATION, StateUtils.LibertyTestVariation.a.toString(),
                appInstance.getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE))
    }

    private val adNetworkTypes: List<LibertyAdNetworkType> = listOf(LibertyAdNetworkType.DFP_PARTNERSHIP)

    class DisabledLibertyConfig: DefaultLibertyConfig() {
        override fun isEnabled(): Boolean {
            return false
        }
    }

    companion object {
        private const val LIBERTY_ENABLED = "bLibertyEnabled"
        private const val LIBERTY_ENABLED_SRP = "bLibertyEnabledSrp"
        private const val LIBERTY_TEST_VARIATION = "libertyTestVariation"

        enum class LibertyAdNetworkType {
            DFP, DFP_PARTNERSHIP, DFP_PREBID, ADSENSE, AFSH
        }
    }
}
