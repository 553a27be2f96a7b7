/*
 * Provides test-group definitions and yes/no decisions through open methods that subclasses can
 * replace. testGroups pairs two plain ON groups with two TRACKING groups; only the TRACKING groups
 * carry a label, ptg and test id. isDfpPlacementAllowed checks the placement against
 * allowedPlacements. In this base class that list is empty, so it returns false for every model.
 */
package com.ebay.app.abTesting.groups

import com.ebay.app.abTesting.DominantCategoryAbTest
import com.ebay.app.abTesting.firebase.FirebaseBucketName
import com.ebay.app.abTesting.firebase.FirebaseTestGroup
import com.ebay.app.abTesting.firebase.FirebaseTestId
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

open class AbTestGroupRegistry {
    open fun testGroups() : Array<FirebaseTestGroup> {
        return arrayOf(
                FirebaseTestGroup(FirebaseBucketName.A_ON),
                FirebaseTestGroup(FirebaseBucketName.B_ON),

                FirebaseTestGroup(
                        bucket = FirebaseBucketName.A_TRACKING,
                        abLabel = "GBLANDROID-5614-a",
                        ptg = "gblandroid-5614-a",
                        testId = FirebaseTestId.H
                ),
                FirebaseTestGroup(
                        bucket = FirebaseBucketName.B_TRACKING,
                        abLabel = "GBLANDROID-5614-b",
                        ptg = "gblandroid-5614-b",
                        testId = FirebaseTestId.I
                )
        )
    }

    /**
     * Passes the decision straight to the test's own group B check.
     */
    open fun isDominantCategoryInGroupB(test: DominantCategoryAbTest): Boolean {
        return test.isGroupB()
    }

    open fun isDfpPlacementAllowed(dfpParamData: SponsoredAdModel): Boolean {
        return allowedPlacements().contains(dfpParamData.getPlacement())
    }

    /**
     * This is private, so a subclass that wants other placements must override
     * isDfpPlacementAllowed itself.
     */
    private fun allowedPlacements() : List<SponsoredAdPlacement> {
        return arrayOf<SponsoredAdPlacement>().asList()
    }
}
