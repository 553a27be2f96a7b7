/*
 * Display placeholder for the new SRP. It is gated on a caller-supplied flag and Google Play
 * Services. Its spacing and cap switch together on a remote config flag, read through the
 * companion getter.
 */
package com.ebay.app.sponsoredAd.definitions.placeholders

import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager
import com.ebay.app.common.models.AdInterface.AdProvider
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.GooglePlayServicesHelper
import com.ebay.app.sponsoredAd.models.SponsoredAdPlaceholder

/**
 * Display ad placeholder for NewSrps.
 * User needs to be enabled to see the ad and Google Play Services must be available
 */
open class NewSrpDisplayAdPlaceholder(
    private val enabled: Boolean,
    private val googlePlayServicesManager: GooglePlayServicesHelper,
    private val fallbackLimit: Int = 8
) : SponsoredAdConfig() {
    public override fun createPlaceholder(): Ad? {
        return SponsoredAdPlaceholder(AdProvider.NEW_SRP_DISPLAY_AD)
    }

    /**
     * Both conditions must hold, so passing enabled = false turns the placeholder off even when
     * Play Services is available.
     */
    public override fun isEnabled(): Boolean {
        return enabled && googlePlayServicesManager.isAvailable()
    }

    /**
     * With the flag on, this returns 6, and getMaxLimit returns 10. With it off, this returns
     * fallbackLimit (8 by default), and getMaxLimit returns 20.
     */
    public override fun getLimit(): Int {
        return if (isIncreasedFrequencyEnabled) INCREASED_AD_EVERY_N_LISTINGS else fallbackLimit
    }

    /**
     * The off-flag cap of 20 is hard-coded and does not follow fallbackLimit.
     */
    public override fun getMaxLimit(): Int {
        return if (isIncreasedFrequencyEnabled) INCREASED_DISPLAY_AD_MAX else 20
    }

    companion object {
        const val INCREASED_AD_EVERY_N_LISTINGS: Int = 6
        const val INCREASED_DISPLAY_AD_MAX: Int = 10

        val isIncreasedFrequencyEnabled: Boolean
            /**
             * Reads the firebase feature flag stored under the key bSRPIncreasedDFPFrequencyEnabled
             */
            get() {
                // The property has no backing field, so each getLimit and getMaxLimit call reads
                // the config again instead of caching one answer.
                val remoteConfig = FirebaseRemoteConfigManager.getConfig()
                return remoteConfig.getBoolean("bSRPIncreasedDFPFrequencyEnabled")
            }
    }
}
