/*
 * Decides whether a URL is the consent redirect. On a match it parses the consent, stores it
 * through declineConsent and closes the screen. Any exception while parsing or storing shows the
 * error dialog and returns false, so the web view still loads the URL.
 */
package com.ebay.app.gdpr.web

import com.ebay.app.gdpr.repository.GdprRepository
import com.ebay.app.gdpr.repository.GdprRepositoryImpl

class GdprWebFragmentPresenter(private val view: GdprWebView,
                               private val gdprRepository: GdprRepository = GdprRepositoryImpl.instance,
                               private val parser: ConsentUrlParser = ConsentUrlParser()) {

    fun showError() {
        view.showErrorDialog()
    }

    fun handleUrl(url: String): Boolean {
        try {
            if (parser.matchesConfig(url)) {
                val consentData = parser.parseConsent(url)
                gdprRepository.declineConsent(consentData)
                view.closeScreen()
                return true
            }

            return false
        } catch (exception: Exception) {
            view.showErrorDialog()
            return false
        }
    }
}
