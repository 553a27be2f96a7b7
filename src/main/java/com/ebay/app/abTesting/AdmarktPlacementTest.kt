/*
 * Declares the "sAdmarktPlaTest" Firebase A/B test with two ON groups and two tracking groups, and
 * answers usePtgValue by checking an ad's placement against an allow list.
 */
package com.ebay.app.abTesting

import com.ebay.app.abTesting.firebase.BaseFirebaseAbTest
import com.ebay.app.abTesting.firebase.FirebaseBucketName
import com.ebay.app.abTesting.firebase.FirebaseTestGroup
import com.ebay.app.abTesting.firebase.FirebaseTestId
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

class AdmarktPlacementTest : BaseFirebaseAbTest(
    "sAdmarktPlaTest",
    *arrayOf(
        FirebaseTestGroup(FirebaseBucketName.A_ON),
        FirebaseTestGroup(FirebaseBucketName.B_ON),
        FirebaseTestGroup(FirebaseBucketName.A_TRACKING, "gblandroid_5966_a", "gblandroid_5966_a", "gblandroid_5966_a", FirebaseTestId.F),
        FirebaseTestGroup(FirebaseBucketName.B_TRACKING, "gblandroid_5966_b", "gblandroid_5966_b", "gblandroid_5966_b", FirebaseTestId.G)
    )
) {

    /**
     * This is a getter, so a new list is built on every read; because the list is empty, no
     * placement matches.
     */
    private val allowedPlacements: List<SponsoredAdPlacement> get() = listOf()

    override fun usePtgValue(dfpParamData: SponsoredAdModel): Boolean {
        return allowedPlacements.contains(dfpParamData.placement)
    }

    /**
     * An empty companion object still lets extensions be declared on
     * AdmarktPlacementTest.Companion.
     */
    companion object
}
