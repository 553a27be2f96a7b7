/*
 * Binds a sponsored ad to a DfpView for any BaseGoogleAd. The view is hidden and the ad resumed. A
 * loaded ad is then shown at once, and an unloaded one later through an inner listener. Other ad
 * types leave the view hidden.
 */
package com.ebay.app.sponsoredAd.googleAd.presenter

import com.ebay.app.sponsoredAd.googleAd.dfp.BaseGoogleAd
import com.ebay.app.sponsoredAd.models.SponsoredAd

open class DfpPresenter(val view: DfpView) {

    interface DfpView {
        fun showAd(ad: BaseGoogleAd)
        fun hideAd()
        fun showContainer()
        fun hideContainer()
    }

    public fun bindAd(ad: SponsoredAd) {
        val googleAd = ad as? BaseGoogleAd
        resetView()

        if (null != googleAd) {
            googleAd.resume()

            if (googleAd.isLoaded) {
                view.showContainer()
                view.showAd(googleAd)
            } else {
                // Each bind installs a new listener that holds this ad and replaces the ad's
                // previous listener. Because the class is inner, it updates this presenter's view.
                googleAd.listener = DfpAdListener(googleAd)
            }
        }
    }

    private fun resetView() {
        view.hideAd()
        view.hideContainer()
    }

    /**
     * Shows the ad captured at bind time rather than the one passed to onAdReady. onNoAd hides
     * it.
     */
    inner class DfpAdListener(private val ad: BaseGoogleAd) : SponsoredAd.Listener {

        override fun onAdReady(ad: SponsoredAd) {
            view.showContainer()
            view.showAd(this.ad)
        }

        override fun onNoAd() {
            view.hideAd()
        }
    }
}
