/*
 * Declares the "sPostBayTreeTest" Firebase test with three buckets, A, B and C, each as an ON
 * group and a tracking group; usePtgValue returns false for every ad.
 */
package com.ebay.app.abTesting

import com.ebay.app.abTesting.firebase.BaseFirebaseAbTest
import com.ebay.app.abTesting.firebase.FirebaseBucketName
import com.ebay.app.abTesting.firebase.FirebaseTestGroup
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

/**
 * Each tracking group passes one string, so every other constructor argument keeps its default.
 */
class PostBayTreeTest : BaseFirebaseAbTest(
    "sPostBayTreeTest",
    *arrayOf(
        FirebaseTestGroup(FirebaseBucketName.A_ON),
        FirebaseTestGroup(FirebaseBucketName.B_ON),
        FirebaseTestGroup(FirebaseBucketName.C_ON),
        FirebaseTestGroup(FirebaseBucketName.A_TRACKING, "GBLANDROID-7949-a"),
        FirebaseTestGroup(FirebaseBucketName.B_TRACKING, "GBLANDROID-7949-b"),
        FirebaseTestGroup(FirebaseBucketName.C_TRACKING, "GBLANDROID-7949-c")
    )
) {
    override fun usePtgValue(dfpParamData: SponsoredAdModel): Boolean = false

    companion object
}
