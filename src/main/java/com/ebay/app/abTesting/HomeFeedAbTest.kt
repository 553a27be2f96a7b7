/*
 * Firebase home feed test whose groups and variant checks come from the injected provider, which
 * defaults to the app config.
 */
package com.ebay.app.abTesting

import com.ebay.app.abTesting.groups.DefaultTestGroups
import com.ebay.app.abTesting.firebase.BaseFirebaseAbTest
import com.ebay.app.common.config.AppConfig
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

/**
 * This is used for testing the home screen feed. The variant checks are delegated to [config].
 */
class HomeFeedAbTest(
    private val config: DefaultTestGroups = AppConfig.instanceOf().abTestProvider
) : BaseFirebaseAbTest("sHomepageFeedTest", *config.defaultGroups()) {

    fun isVariantOne() = config.isVariantOne(this)

    fun isVariantTwo() = config.isVariantTwo(this)

    fun isVariantThree() = config.isVariantThree(this)

    /**
     * The native ad shows only when the provider allows it and the remote flag is on. The flag
     * defaults to true when no remote value is set.
     */
    fun isNativeAdShown(): Boolean {
        return config.isNativeAdShown(this) && isNativeAdFlagOn()
    }

    private fun isNativeAdFlagOn() =
        firebaseConfig.getBoolean("bAfshNativeAdEnabled", true)

    /**
     * Always true, so the ptg of this test is offered for DFP keys for every ad.
     */
    override fun usePtgValue(dfpParamData: SponsoredAdModel): Boolean = true

    companion object
}
