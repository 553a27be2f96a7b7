/*
 * Decides whether cross-promotion banners are shown on the home screen and search results page,
 * and supplies their localized text. Most properties are getters that re-read remote config on
 * every access, so their values can change during a session. Each banner is shown only when the
 * takeover flags are on, it hasn't yet been shown by this instance, and its stored view count is
 * under a cap. Callers should call the matching mark method after showing a banner.
 */
package com.ebay.app.common.config

import com.ebay.app.abTesting.firebase.FirebaseConfigWrapper
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager
import com.ebay.app.abTesting.firebase.MoveXPromoAbTest
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.sponsoredAd.definitions.placeholders.SponsoredAdConfig
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.app.xpromo.XPromoFragmentProvider
import java.util.Locale

class MoveXPromoConfig(
    val appId: String = "",
    val sponsoredAdConfig: SponsoredAdConfig? = null,
    private val stateUtils: StateUtils = StateUtils(),
    val crossPromoManager: XPromoFragmentProvider? = null
) {
    companion object {
        private val defaultInstance = MoveXPromoConfig()
        /**
         * This field can be reassigned; getSharedInstance() returns whatever is currently assigned
         * here, and it starts as a default instance with no app ID, sponsored ad config or
         * provider.
         */
        var instance: MoveXPromoConfig = defaultInstance

        @JvmStatic
        fun getSharedInstance(): MoveXPromoConfig {
            return instance
        }
    }

    private val firebaseConfig: FirebaseConfigWrapper by lazy {
        FirebaseRemoteConfigManager.getConfig()
    }

    private val userManager: UserAccountManager by lazy {
        UserAccountManager.getInstance()
    }

    val isMlPromoEnabled: Boolean get() = isMlFlagSet()
    val isPriceAnalysisPromoEnabled: Boolean get() = isPriceAnalysisFlagSet()
    val isTrimPromoEnabled: Boolean get() = isTrimFlagSet()
    /**
     * Takeover needs both the ML flag and its own flag, so turning off the ML flag also disables
     * it.
     */
    private val isTakeOverEnabled: Boolean
        get() = isMlFlagSet() && firebaseConfig.getBoolean("bMoveCrossPromoMLSEOTakeOver", false)
    val isCrossPromotionEnabled: Boolean
        get() = firebaseConfig.getBoolean("bCrossPromotionEnabled", false)

    val hashedUserId: String
        get() = if (userManager.isLoggedIn) {
            userManager.hashedUserId
        } else {
            "NULL"
        }

    val postSuccessMessage: String
        get() = if (isFrenchLocale()) {
            firebaseConfig.getStringForDisplay("sMovePostSuccessFr", "")
        } else {
            firebaseConfig.getStringForDisplay("sMovePostSuccessText", "")
        }

    val postDisclaimerText: String
        get() = if (isFrenchLocale()) {
            firebaseConfig.getStringForDisplay("sMovePostDisclaimerTextFr", "")
        } else {
            firebaseConfig.getStringForDisplay("sMovePostDisclaimerText", "")
        }

    /**
     * These flags live only in this instance, so a replacement instance can show each banner again
     * if its stored count allows.
     */
    private var homeScreenPromoShown = false
    private var srpPromoShown = false

    fun shouldShowOnHomeScreen(): Boolean {
        // A new A/B test object is created on every call.
        return MoveXPromoAbTest().showMoveXPromoOnHomeScreen()
    }

    fun shouldShowOnSrp(): Boolean {
        return MoveXPromoAbTest().showMoveXPromoOnSRP()
    }

    fun shouldShowHomeScreenPromo(): Boolean {
        val homeBannerViews = stateUtils.getXPromoHomeBannerViews()
        return isTakeOverEnabled
                && !homeScreenPromoShown
                && homeBannerViews < 2
    }

    fun markHomeScreenPromoShown() {
        homeScreenPromoShown = true
        stateUtils.incrementXPromoHomeBannerViews()
    }

    fun shouldShowSrpPromo(): Boolean {
        val srpBannerViews = stateUtils.getXPromoSrpBannerViews()
        return isTakeOverEnabled
                && !srpPromoShown
                && srpBannerViews < 3
    }

    fun markSrpPromoShown() {
        // This blocks the banner for the rest of this instance's lifetime and also adds one to the
        // stored view count.
        srpPromoShown = true
        stateUtils.incrementXPromoSrpBannerViews()
    }

    private fun isMlFlagSet(): Boolean =
            firebaseConfig.getBoolean("bMoveCrossPromoML", false)

    private fun isPriceAnalysisFlagSet(): Boolean =
            isMlFlagSet() && firebaseConfig.getBoolean("bMoveCrossPromoMLPriceAnalysis", false)

    private fun isTrimFlagSet(): Boolean =
            firebaseConfig.getBoolean("bMoveCrossPromoTrim", false)

    private fun isFrenchLocale(): Boolean =
            Locale.getDefault().language.lowercase() == "fr"
}
