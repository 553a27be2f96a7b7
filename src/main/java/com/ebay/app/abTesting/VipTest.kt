package com.ebay.app.abTesting

import com.ebay.app.abTesting.firebase.BaseFirebaseAbTest
import com.ebay.app.abTesting.firebase.FirebaseBucketName
import com.ebay.app.abTesting.firebase.FirebaseTestGroup
import com.ebay.app.sponsoredAd.config.AdSenseConfig
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

/**
 * Test for AFSH on VIP page.
 */
class VipTest : BaseFirebaseAbTest(
    "sAfshOnVIP",
    *arrayOf(
        FirebaseTestGroup(FirebaseBucketName.A_ON),
        FirebaseTestGroup(FirebaseBucketName.B_ON),
        FirebaseTestGroup(FirebaseBucketName.A_TRACKING, "GBLANDROID-5826-A", "gblandroid-5826-a", "gblandroid-5826-a"),
        FirebaseTestGroup(FirebaseBucketName.B_TRACKING, "GBLANDROID-5826-B", "gblandroid-5826-b", "gblandroid-5826-b")
    )
) {

    private val allowedPlacements: List<SponsoredAdPlacement> get() = listOf()

    override fun usePtgValue(dfpParamData: SponsoredAdModel) = allowedPlacements.contains(dfpParamData.placement)

    /**
     * Depending on the AB group, returns a number of AFSH VIP ads to impression:
     * 2 for Group B, otherwise the configured maximum.
     */
    fun getVipThreshold(): Int {
        return when {
            isGroupB() -> 2
            else -> AdSenseConfig.create().maxSlots
        }
    }

    companion object
}
