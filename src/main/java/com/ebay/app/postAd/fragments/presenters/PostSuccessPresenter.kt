/*
 * Chooses the message shown after an ad is posted and whether the success view appears.
 * onPostSuccess shows success only when the dialog flag is set and the ad is not payable, and then
 * always shows a splash message. The message is a payment notice for payable ads. Otherwise it is
 * a managed-ad message when the dialog flag is set, and an email confirmation in all other cases.
 * Texts come from app string resources formatted with the brand name or an email address.
 */
package com.ebay.app.postAd.fragments.presenters

import com.apptentive.android.sdk.util.StringUtils
import com.ebay.app.R
import com.ebay.app.common.config.MoveXPromoConfig
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.userAccount.UserAccountManager

class PostSuccessPresenter constructor(private val fragment: PostSuccessView,
    private val userManager: UserAccountManager = UserAccountManager.getInstance(),
    private val carsCrossPromotionConfig: MoveXPromoConfig = MoveXPromoConfig.getSharedInstance()
) {


    fun onPostSuccess(ad: Ad?, isNewAd: Boolean, shouldShowDialog: Boolean, userEmail: String) {
        // A null ad counts as not paid, so it can still show success.
        if (shouldShowDialog && !isPaid(ad)) {
            fragment.showSuccess()
        }

        // The dialog flag is passed on as userManaged, which picks the managed-ad message in
        // showMessage.
        showMessage(ad, isNewAd, shouldShowDialog, userEmail)
    }

    private fun showMessage(ad: Ad?, isNewAd: Boolean, userManaged: Boolean, emailAddress: String) {
        val msg = when {
            isPaid(ad) -> paidMessage()
            userManaged -> userManagedMessage(ad, isNewAd)
            else -> confirmMessage(ad, emailAddress)
        }

        fragment.showSplashMessage(msg)
    }

    private fun paidMessage(): String {
        val loggedIn = userManager.isLoggedIn

        // Logged-in and logged-out users get different payment texts, both formatted with the
        // brand.
        val messageText = if (loggedIn) R.string.PostPaymentNeededLoggedIn else R.string.PostPaymentNeededLoggedOut

        return formatString(messageText, brand)
    }

    private fun confirmMessage(ad: Ad?, emailAddress: String): String {
        val emailString = resolveEmail(ad, emailAddress)

        return formatString(R.string.PostSuccessConfirmAd, emailString)
    }

    private fun userManagedMessage(ad: Ad?, isNewAd: Boolean): String {
        // The cross-promotion text replaces the standard message only when the ad is eligible and
        // the config's message is not empty.
        val crossPromotionString = if (isCarsPromoEligible(ad, isNewAd)) {
            carsCrossPromotionConfig.postSuccessMessage
        } else {
            ""
        }

        return if (StringUtils.isNullOrEmpty(crossPromotionString)) {
            // New ads get the new-managed text and edits get the edited text.
            val messageText = if (isNewAd) R.string.PostSuccessNewManagedAd else R.string.PostSuccessEditedAd

            formatString(messageText, brand)
        } else {
            crossPromotionString
        }
    }

    /**
     * The resource string is used as a format with exactly one argument.
     */
    private fun formatString(formatId: Int, text: String) =
        String.format(AppInstance.getInstance().getString(formatId), text)

    // The ad's own address wins, then the entered one, then the account's or contact address.
    private fun resolveEmail(ad: Ad?, emailAddress: String): String {
        return when {
            // An ad with userEmail "" and an entered address "" falls through to the account email
            // if logged in, else the stored contact address.
            ad != null && !ad.userEmail.isNullOrEmpty() -> ad.userEmail
            emailAddress.isNotEmpty() -> emailAddress
            userManager.isLoggedIn -> userManager.getUserEmail()
            else -> userManager.userStore.emailAddress
        }
    }

    /**
     * All conditions must hold: promotion enabled, a new ad, a non-null autos ad, and not a dealer
     * ad.
     */
    private fun isCarsPromoEligible(ad: Ad?, isNewAd: Boolean) = carsCrossPromotionConfig.isCrossPromotionEnabled
            && isNewAd
            && ad != null
            && ad.isAutosAd()
            && !ad.isAutoDealerAd()

    private val brand get() = AppInstance.getInstance().getString(R.string.brand_name)

    /**
     * A null ad or a null isPayable both count as not paid.
     */
    fun isPaid(ad: Ad?) = ad?.isPayable ?: false

    interface PostSuccessView {
        fun showSplashMessage(message: String)
        fun showSuccess()
    }

}
