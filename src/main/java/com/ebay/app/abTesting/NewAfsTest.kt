/*
 * Declares the "sNewAFSTestChannelId" Firebase test with just two tracking groups, A and B, tagged
 * with test ids A and B; usePtgValue returns false for every ad.
 */
package com.ebay.app.abTesting

import com.ebay.app.abTesting.firebase.BaseFirebaseAbTest
import com.ebay.app.abTesting.firebase.FirebaseBucketName
import com.ebay.app.abTesting.firebase.FirebaseTestGroup
import com.ebay.app.abTesting.firebase.FirebaseTestId
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

/**
 * The named testId argument skips the optional middle arguments, so they keep their defaults.
 */
class NewAfsTest : BaseFirebaseAbTest(
    "sNewAFSTestChannelId",
    *arrayOf(
        FirebaseTestGroup(FirebaseBucketName.A_TRACKING, testId = FirebaseTestId.A),
        FirebaseTestGroup(FirebaseBucketName.B_TRACKING, testId = FirebaseTestId.B)
    )
) {
    override fun usePtgValue(dfpParamData: SponsoredAdModel) = false

    companion object
}
