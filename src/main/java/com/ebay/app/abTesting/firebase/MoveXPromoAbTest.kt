package com.ebay.app.abTesting.firebase

import com.ebay.app.sponsoredAd.models.SponsoredAdModel

/**
 * Ab test to control whether the move app xpromo is shown
 * Operates by checking firebase Config:
 *
 *      csvMoveXPromoPlacements     String, queried   CSV of placements
 *      sMoveXPromoTest             String, queried   Name of assigned test group
 *
 */
class MoveXPromoAbTest(firebaseConfig: FirebaseConfigWrapper = FirebaseRemoteConfigManager.getConfig()) : BaseFirebaseAbTest(
    VARIATION_TEST_KEY,
    *arrayOf(
        FirebaseTestGroup(FirebaseBucketName.A_ON),
        FirebaseTestGroup(FirebaseBucketName.B_ON),
        FirebaseTestGroup(FirebaseBucketName.C_ON),
        FirebaseTestGroup(FirebaseBucketName.D_ON),
        FirebaseTestGroup(
            FirebaseBucketName.A_TRACKING,
            adjustAbTestName = "7071_XpromoSoft_a",
            adjustAbTestValue = "android_7071_a"
        ),
        FirebaseTestGroup(
            FirebaseBucketName.B_TRACKING,
            adjustAbTestName = "7071_XpromoSoft_b",
            adjustAbTestValue = "android_7071_b"
        ),
        FirebaseTestGroup(
            FirebaseBucketName.C_TRACKING,
            adjustAbTestName = "7071_XpromoSoft_c",
            adjustAbTestValue = "android_7071_c"
        ),
        FirebaseTestGroup(
            FirebaseBucketName.D_TRACKING,
            adjustAbTestName = "7071_XpromoSoft_d",
            adjustAbTestValue = "android_7071_d"
        )
    ), firebaseConfig = firebaseConfig
) {
    companion object {
        /**
         * Firebase variation test key
         */
        private const val VARIATION_TEST_KEY = "sMoveXPromoTest"

        /**
         * Firebase key for placements list, which is expected to be a CSV value
         */
        private const val PLACEMENTS_CSV_KEY = "csvMoveXPromoPlacements"

        /**
         * List of potential placements. Case matters as the firebase value is converted directly
         * to these values to allow for a simple comparison
         */
        enum class XPromoPlacement {
            /**
             * These names are the strings expected in csvMoveXPromoPlacements. Renaming a constant
             * changes which config value enables it.
             */
            SEARCH_SUGGESTIONS,
            VIP,
            HOMESCREEN,
            SRP,
            LANDING
        }
    }

    /**
     * Indicate if the xpromo should show on the search suggestions screen
     * @return true if the treatment variation includes seach suggestions placement
     */
    fun showMoveXPromoOnSearchSuggetions(): Boolean =
        getPlacements().contains(XPromoPlacement.SEARCH_SUGGESTIONS)

    /**
     * Indicate if the xpromo should show on the vip
     * @return true if the treatment variation includes vip placement
     */
    fun showMoveXPromoOnVip(): Boolean =
        getPlacements().contains(XPromoPlacement.VIP)

    /**
     * Indicate if the xpromo should show on the homescreen
     * @return true if the treatment variation includes homescreen placement
     */
    fun showMoveXPromoOnHomeScreen(): Boolean =
        getPlacements().contains(XPromoPlacement.HOMESCREEN)

    /**
     * Indicate if the xpromo should show on the serp
     * @return true if the treatment variation includes serp placement
     */
    fun showMoveXPromoOnSRP(): Boolean =
        getPlacements().contains(XPromoPlacement.SRP)

    /**
     * Indicate if the xpromo should show on the serp landing view
     * @return true if the treatment variation includes serp landing placement
     */
    fun showMoveXPromoOnLanding(): Boolean =
        getPlacements().contains(XPromoPlacement.LANDING)

    /**
     * Reads the CSV on every call, so a config change takes effect on the next check. Example:
     * "vip,srp,foo" gives {VIP, SRP}. An empty value gives an empty set, and then every
     * showMoveXPromoOn* returns false.
     */
    private fun getPlacements(): Set<XPromoPlacement> =
        firebaseConfig.getStringCsvAsSet(PLACEMENTS_CSV_KEY)
            .asSequence()
            .mapNotNull {
                try {
                    // Upper-casing lets lower-case config entries such as "vip" match the enum
                    // names.
                    XPromoPlacement.valueOf(it.toUpperCase())
                } catch (e: IllegalArgumentException) {
                    // An unknown entry is dropped instead of throwing, so a typo disables only
                    // that placement.
                    null
                }
            }
            .toHashSet()

    override fun usePtgValue(dfpParamData: SponsoredAdModel): Boolean = true
}
