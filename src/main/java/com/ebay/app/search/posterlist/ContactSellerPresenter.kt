/*
 * Drives a ContactSellerView for either an ad or a user's ads. bind must come first: it stores the
 * view, ad and userId, and the later methods that need the view do nothing while none is bound
 * (tryStartCall returns false). Whether a seller can be called depends on three checks: the ad is
 * a CAS ad, the poster's profile has a phone number, and ContactAction allows phone calls.
 */
package com.ebay.app.search.posterlist

import android.net.Uri
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.profile.UserProfileManager
import com.ebay.app.common.utils.EulaManager
import com.ebay.app.contactPoster.actions.ContactAction

class ContactSellerPresenter(
        private val contactAction: ContactAction = ContactAction.getInstance(),
        private val analyticsBuilder: AnalyticsBuilder = AnalyticsBuilder(),
        private val eula: EulaManager = EulaManager(),
        private val userProfileRepository: UserProfileManager = UserProfileManager.getInstance()
) {

    private var view: ContactSellerView? = null

    private var ad: Ad? = null
    private var userId: String? = null

    /**
     * At least one of ad and userId must be non-null, or this throws. When both are given, the
     * view gets both showAd and showUserAds.
     */
    fun bind(view: ContactSellerView, ad: Ad?, userId: String?) {
        this.view = view
        if (ad == null && userId == null) {
            throw IllegalArgumentException("Either ad or userId should have non-null value")
        }
        this.ad = ad
        this.userId = userId

        ad?.let { view.showAd(it) }
        userId?.let { view.showUserAds(it) }
    }

    /**
     * Clears all state, so later calls such as refreshView or startPhoneCall return early until
     * bind runs again.
     */
    fun unbind() {
        ad = null
        userId = null
        view = null
    }

    fun handleEulaResult(resultCode: Int) {
        val viewLocal = view ?: return

        ad?.let { viewLocal.showAdDetails(it) }

        eula.onDialogResult(resultCode, null)
    }

    /**
     * Returns true only when a bound view exists, canCallSeller passes and the view reports no
     * call in progress. In every other case nothing is shown.
     */
    fun tryStartCall(): Boolean {
        val viewLocal = view ?: return false

        if (canCallSeller() && !viewLocal.isCallInProgress()) {
            viewLocal.showError()
            return true
        }
        return false
    }

    fun refreshView() {
        val viewLocal = view ?: return

        ad?.let { viewLocal.showAdDetails(it) }
    }

    fun cancel() {
        view?.hideContent()
    }

    /**
     * A null URI does nothing, including no analytics. Otherwise the analytics event is tracked
     * before the view dials.
     */
    fun startPhoneCall(phoneCallUri: Uri?) {
        val viewLocal = view ?: return

        phoneCallUri?.let {
            analyticsBuilder
                    .setDimension(39, "CAS")
                    .setPageName("ResultsSeller")
                    .trackSecondaryAction("R2SPhoneBegin")
            viewLocal.dialPhone(it)
        }
    }

    /**
     * ad is a mutable property, so the null check does not smart-cast it; the later !! uses depend
     * on it staying non-null in between. An ad with no userId skips the profile lookup, which
     * leaves the phone number null and the result false.
     */
    private fun canCallSeller(): Boolean {
        ad ?: return false

        val userProfileModel = ad!!.userId?.let {
            userProfileRepository.getProfileForUser(
                    it
            )
        }
        return isCASAd(ad!!) && isCallAvailable(userProfileModel?.phoneNumber)
    }

    private fun isCASAd(ad: Ad) = ad.isCASAd

    /**
     * Both conditions must hold: a null or "" phone number gives false without consulting
     * ContactAction.
     */
    private fun isCallAvailable(phoneNumber: String?): Boolean {
        return !phoneNumber.isNullOrEmpty() && contactAction.isContactTypeAvailable(ContactAction.ContactActionType.PHONE_CALL)
    }

    fun notifyViewChanged() {
        view?.showLoading()
    }
}
