/*
 * Firebase test with A and B groups deciding whether the bottom nav bar is used.
 */
package com.ebay.app.abTesting

import com.ebay.app.abTesting.firebase.BaseFirebaseAbTest
import com.ebay.app.abTesting.firebase.FirebaseBucketName
import com.ebay.app.abTesting.firebase.FirebaseTestGroup
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

/**
 * This test checks if Bottom Nav Bar is enabled or not.
 */
class NavBarAbTest : BaseFirebaseAbTest(
    "sNavBarTest",
    groups = arrayOf(
        FirebaseTestGroup(FirebaseBucketName.A_ON),
        FirebaseTestGroup(FirebaseBucketName.B_ON)
    )
) {
    /**
     * The nav bar is enabled either by group B or by the StateUtils setting, whatever the group.
     */
    fun isNavBarEnabled() = isGroupB() || StateUtils().isUseNavBar()

    override fun usePtgValue(dfpParamData: SponsoredAdModel): Boolean = true

    companion object
}
