/*
 * Firebase test with A and B groups, each having an on and a tracking entry, for vehicle
 * valuation.
 */
package com.ebay.app.abTesting

import com.ebay.app.abTesting.firebase.BaseFirebaseAbTest
import com.ebay.app.abTesting.firebase.FirebaseBucketName
import com.ebay.app.abTesting.firebase.FirebaseTestGroup
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

/**
 * Use firebase remote config for controlling this test
 */
class VehicleValuationAbTest : BaseFirebaseAbTest(
    "sVehicleValuationAbTest",
    groups = arrayOf(
        FirebaseTestGroup(FirebaseBucketName.A_ON),
        FirebaseTestGroup(FirebaseBucketName.B_ON),
        FirebaseTestGroup(FirebaseBucketName.A_TRACKING, "gblandroid_6682_a"),
        FirebaseTestGroup(FirebaseBucketName.B_TRACKING, "gblandroid_6682_b"),
    )) {

    /**
     * True only when the base class reports group B.
     */
    fun isVariantB(): Boolean = isGroupB()

    /**
     * Always false, so this test never adds a ptg value to DFP keys.
     */
    override fun usePtgValue(dfpParamData: SponsoredAdModel) = false

    companion object
}
