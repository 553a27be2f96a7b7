package com.ebay.app.common.models

import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.profile.UserProfileManager
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.common.utils.CompletionCallback
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.app.userAccount.models.UserProfile

import java.lang.ref.WeakReference

/**
 * Used to display a native MyAds PayPal Nudge. This should not be displayed if paypal is not
 * enabled, if a user is not logged in, or if a user has already linked their paypal account.
 */
class MyAdsPaypalNudge @JvmOverloads constructor(val instance: AppConfig = AppConfig.instanceOf(),
                                                 val userProfileRepository: UserProfileManager = UserProfileManager.getInstance(),
                                                 appSettingsInjected: AppSettingsManager = AppSettingsManager.getInstance(),
                                                 userManagerInjected: UserAccountManager = UserAccountManager.getInstance()): AdInterface {

    val appSettings = appSettingsInjected
    val userManager = userManagerInjected
    var dismissed : Boolean = false

    private val mWeakUserProfileCallback = WeakReference<CompletionCallback<UserProfile>>(MyAdsPaypalNudgeUserProfileCallback)

    // Determines if the native ad should be displayed, kicks off a profile request if no profile is loaded yet
    fun shouldBeDisplayed() : Boolean {

        // Without a cached profile, the first call returns false and starts a load. The callback
        // posts ShowEvent, so the check can run again once the profile exists.
        val profile = userProfileRepository.currentProfile

        // Request the profile in the background now so that it can be used later.
        if (profile == null) {
            requestMyProfile()
            return false
        }

        val payPalConfig = instance.createP2pPaymentConfig()
        // All three must hold: PayPal enabled, user logged in, and no PayPal account linked yet.
        return payPalConfig.isPayPalEnabled && userManager.isLoggedIn && !profile.isP2pPaypalLinked
    }


    /**
     * Trigger a request for the user's profile. The profile is not returned via this call.
     */
    private fun requestMyProfile() {
        // If the referent has been cleared, no load is started and the nudge stays hidden.
        mWeakUserProfileCallback.get()?.let {
            userProfileRepository.loadProfile(it)
        }
    }

    override fun getAdProvider(): AdInterface.AdProvider {
        return AdInterface.AdProvider.MY_ADS_PAYPAL_NUDGE
    }

    /**
     * Nothing is held that needs pausing, resuming or releasing.
     */
    override fun pause() {
    }

    override fun resume() {
    }

    override fun destroy() {
    }
}
