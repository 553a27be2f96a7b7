/*
 * Puts users into a remote-config A/B test read under the sPostCarAdShortcutTest key, with two
 * active groups and two tracking groups that carry an analytics test name.
 */
package com.ebay.app.abTesting.firebase

import com.ebay.app.sponsoredAd.models.SponsoredAdModel

class PostCarAdShortcutAbTest: BaseFirebaseAbTest(
    FIREBASE_KEY,
    *arrayOf(
        FirebaseTestGroup(FirebaseBucketName.A_ON),
        FirebaseTestGroup(FirebaseBucketName.B_ON),
        FirebaseTestGroup(
            FirebaseBucketName.A_TRACKING,
            adjustAbTestName = "GBLANDROID_6729_a"
        ),
        FirebaseTestGroup(
            FirebaseBucketName.B_TRACKING,
            adjustAbTestName = "GBLANDROID_6729_b"
        )
    )
) {

    companion object {
        private const val FIREBASE_KEY = "sPostCarAdShortcutTest"
    }

    /**
     * True exactly when the base class reports group B.
     */
    fun shouldShowPostAdShortCut() = isGroupB()

    override fun usePtgValue(dfpParamData: SponsoredAdModel): Boolean = false
}
