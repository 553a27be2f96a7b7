package com.ebay.app.gdpr

import com.ebay.app.common.anko.subscribeWithNext
import com.ebay.app.gdpr.analytics.GdprAnalytics
import com.ebay.app.gdpr.analytics.GdprAnalyticsImpl
import com.ebay.app.gdpr.repository.GdprRepository
import com.ebay.app.gdpr.repository.GdprRepositoryImpl
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.lifecycle.DisposableOwner
import io.reactivex.disposables.CompositeDisposable

/**
 * Presenter for the GDPR dialog fragment.
 * Handles the actions triggered by the user in the UI and the logic if necessary.
 *
 * @property view will act as UI interaction for the presenter
 * @property gdprRepository allows to check for any update on consent status
 * @property analytics interface for tracking tapped or viewed actions
 */
class GdprDialogPresenter(
        private val view: GdprView,
        private val gdprRepository: GdprRepository = GdprRepositoryImpl.instance,
        private val analytics: GdprAnalytics = GdprAnalyticsImpl) : DisposableOwner {

    /**
     * Holds the consent subscription and is cleared on every pause through onDestroy.
     */
    override val disposable = CompositeDisposable()

    /**
     * Tracks the GDPR launch
     */
    fun trackLaunch() {
        analytics.trackLaunch()
    }

    /**
     * Checks the current consent status and closes the dialog if not required.
     */
    fun checkConsentStatus() {
        // Only a false value, meaning consent is not required, dismisses the view; true values are
        // ignored.
        gdprRepository.observeGdprRequired()
                .filter { !it }
                .subscribeWithNext { view.dismissDialog() }
                .addTo(disposable)
    }

    fun onDestroy() {
        DisposableOwner.DisposableHelper.clear(this)
    }

    /**
     * Will trigger what to do when the user accepts vendors.
     */
    fun acceptAll() {
        analytics.trackAcceptAll()
        // The dialog is not dismissed here; only the checkConsentStatus subscription closes it.
        gdprRepository.acceptConsent()
    }

    fun onLinkClicked() {
        handleModify()
    }

    fun onManageClicked() {
        handleModify()
    }

    /**
     * The link and the manage text both come through here, so they log the same modify event.
     */
    private fun handleModify() {
        analytics.trackModify()
        view.openGdprWebPage()
    }
}
