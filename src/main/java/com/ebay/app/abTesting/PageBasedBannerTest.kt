/*
 * Declares the "sPageBasedBannerPositioningSRP" Firebase test with A and B ON groups plus two
 * tracking groups, returns true from usePtgValue for every ad, and exposes group B membership.
 */
package com.ebay.app.abTesting

import com.ebay.app.abTesting.firebase.BaseFirebaseAbTest
import com.ebay.app.abTesting.firebase.FirebaseBucketName
import com.ebay.app.abTesting.firebase.FirebaseTestGroup
import com.ebay.app.abTesting.firebase.FirebaseTestId
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

class PageBasedBannerTest : BaseFirebaseAbTest(
    "sPageBasedBannerPositioningSRP",
    *arrayOf(
        FirebaseTestGroup(FirebaseBucketName.A_ON),
        FirebaseTestGroup(FirebaseBucketName.B_ON),
        FirebaseTestGroup(FirebaseBucketName.A_TRACKING, "gblandroid_6991_a", "gblandroid_6991_a", testId = FirebaseTestId.B),
        FirebaseTestGroup(FirebaseBucketName.B_TRACKING, "gblandroid_6991_b", "gblandroid_6991_b", testId = FirebaseTestId.D),
    )
) {
    override fun usePtgValue(dfpParamData: SponsoredAdModel) = true

    /**
     * The property has only a getter, so isGroupB() is asked again on each read rather than
     * cached.
     */
    val isGroupBEnabled : Boolean get() = isGroupB()

    companion object
}
