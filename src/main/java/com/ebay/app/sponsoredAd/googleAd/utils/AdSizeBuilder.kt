/*
 * Chained calls collect distinct AdSize values, and getSizes turns them into the array to request.
 * When FLUID is present and the remote flag turns fluid ads off, getSizes drops every fluid size
 * and appends MEDIUM_RECTANGLE if it is missing.
 */
package com.ebay.app.sponsoredAd.googleAd.utils

import com.ebay.app.abTesting.firebase.FirebaseConfigWrapper
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2
import com.google.android.gms.ads.AdSize

/**
 * Collects the ad sizes to request; fluid sizes are swapped for a medium rectangle when fluid ads are disabled.
 */
class AdSizeBuilder(
    private val firebaseConfigWrapper: FirebaseConfigWrapper = FirebaseRemoteConfigManager.getConfig(),
    private val adConfig: SponsoredAdConfig2 = SponsoredAdConfig2.getInstance()
) {
    /**
     * A hash set, so a size added twice is kept once, and the returned array does not follow
     * insertion order.
     */
    private val adSizes = hashSetOf<AdSize>()

    fun setSize(width: Int, height: Int): AdSizeBuilder {
        addSize(AdSize(width, height))
        return this
    }

    fun addSize(adSize: AdSize): AdSizeBuilder {
        adSizes.add(adSize)
        return this
    }

    fun getSizes(): Array<AdSize> {
        return adSizes.run {
            // Example: {FLUID, 320x50} with fluid off gives [320x50, MEDIUM_RECTANGLE]. If
            // MEDIUM_RECTANGLE is already in the set, it is not appended a second time.
            if (contains(AdSize.FLUID) && !isFluidEnabled()) {
                this.filter { !it.isFluid }.run {
                    toTypedArray().run {
                        if (!contains(AdSize.MEDIUM_RECTANGLE)) {
                            plus(AdSize.MEDIUM_RECTANGLE)
                        } else {
                            this
                        }
                    }
                }
            } else {
                adSizes.toTypedArray()
            }
        }
    }

    private fun isFluidEnabled(): Boolean {
        // The remote key is read with the prebid setting passed as the second argument.
        return firebaseConfigWrapper.getBoolean(
            "bDFPFluidEnabled",
            adConfig.isPrebidEnabled()
        )
    }

    companion object
}
