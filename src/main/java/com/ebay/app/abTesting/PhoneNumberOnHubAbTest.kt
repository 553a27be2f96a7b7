/*
 * Firebase test with on and tracking groups for A, B and C, controlling whether a phone number is
 * shown on the hub.
 */
package com.ebay.app.abTesting

import com.ebay.app.abTesting.firebase.BaseFirebaseAbTest
import com.ebay.app.abTesting.firebase.FirebaseBucketName
import com.ebay.app.abTesting.firebase.FirebaseTestGroup
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

/**
 * This test checks if the phone number should be displayed on the hub.
 */
class PhoneNumberOnHubAbTest : BaseFirebaseAbTest(
    "sPhoneNumberOnHubTest",
    groups = arrayOf(
        FirebaseTestGroup(FirebaseBucketName.A_ON),
        FirebaseTestGroup(FirebaseBucketName.B_ON),
        FirebaseTestGroup(FirebaseBucketName.C_ON),
        FirebaseTestGroup(FirebaseBucketName.A_TRACKING, "GBLANDROID-8003-a"),
        FirebaseTestGroup(FirebaseBucketName.B_TRACKING, "GBLANDROID-8003-b"),
        FirebaseTestGroup(FirebaseBucketName.C_TRACKING, "GBLANDROID-8003-c")
    )
) {
    /**
     * Groups B and C both count as the variant, and only group A is excluded.
     */
    fun isVariantBOrC() = isGroupB() || isGroupC()

    /**
     * Always false, so this test never adds a ptg value to DFP keys.
     */
    override fun usePtgValue(dfpParamData: SponsoredAdModel): Boolean = false

    companion object
}
