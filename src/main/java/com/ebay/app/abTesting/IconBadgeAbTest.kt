/*
 * Firebase test with four groups: A and B on, plus A and B tracking groups. The tracking groups
 * pass the same string for each of their three extra values.
 */
package com.ebay.app.abTesting

import com.ebay.app.abTesting.firebase.BaseFirebaseAbTest
import com.ebay.app.abTesting.firebase.FirebaseBucketName
import com.ebay.app.abTesting.firebase.FirebaseTestGroup
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

/**
 * Only isGroupA and isGroupB decide the badge, so any other state falls to the else branch of
 * getBadgeLabel.
 */
class IconBadgeAbTest : BaseFirebaseAbTest(
    "sIconBadgeAbTest",
    groups = arrayOf(
        FirebaseTestGroup(FirebaseBucketName.A_ON),
        FirebaseTestGroup(FirebaseBucketName.B_ON),
        FirebaseTestGroup(
            FirebaseBucketName.A_TRACKING,
            "6749-IconBadge_a",
            "6749-IconBadge_a",
            "6749-IconBadge_a"
        ),
        FirebaseTestGroup(
            FirebaseBucketName.B_TRACKING,
            "6749-IconBadge_b",
            "6749-IconBadge_b",
            "6749-IconBadge_b"
        )
    )
) {
    fun isVariantB(): Boolean = isGroupB()

    fun getBadgeLabel(): String {
        return when {
            isGroupA() -> ""
            isGroupB() -> ""
            else -> ""
        }
    }

    /**
     * Always true, so the ptg of this test is offered for DFP keys for every ad.
     */
    override fun usePtgValue(dfpParamData: SponsoredAdModel): Boolean = true

    companion object
}
