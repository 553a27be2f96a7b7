/*
 * Declares the "sBucketingTestAA" Firebase test with groups taken from config.trackingGroups();
 * usePtgValue returns false for every ad.
 */
package com.ebay.app.abTesting

import com.ebay.app.abTesting.groups.DefaultTestGroups
import com.ebay.app.abTesting.firebase.BaseFirebaseAbTest
import com.ebay.app.common.config.AppConfig
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

/**
 * The default reads the app-wide provider, and passing another instance changes the groups.
 */
class BucketingTestAa(
        private val config: DefaultTestGroups = AppConfig.instanceOf().abTestProvider
) : BaseFirebaseAbTest(
        "sBucketingTestAA", *config.trackingGroups())
{

    override fun usePtgValue(dfpParamData: SponsoredAdModel) = false

    companion object
}
