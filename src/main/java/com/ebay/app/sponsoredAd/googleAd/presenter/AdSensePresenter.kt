/*
 * Binds a sponsored ad to an AdSenseView. bindAd hides the ad and its container first. It then
 * acts only on an AdSenseAd: the ad is resumed and shown at once if it has already loaded, and
 * otherwise this presenter becomes its listener.
 */
package com.ebay.app.sponsoredAd.googleAd.presenter

import com.ebay.app.sponsoredAd.googleAd.dfp.AdSenseAd
import com.ebay.app.sponsoredAd.models.SponsoredAd

class AdSensePresenter(private val view: AdSenseView) : SponsoredAd.Listener {
    override fun onAdReady(ad: SponsoredAd) {
    }
    override fun onNoAd() {
        view.hideAd()
    }

    interface AdSenseView {
        public fun showAd(ad: AdSenseAd)
        public fun hideAd()
        public fun showContainer()
        public fun hideContainer()
    }

    public fun bindAd(ad: SponsoredAd) {
        val googleAd = ad as? AdSenseAd
        // Resetting first leaves the view hidden for any other ad type, since as? gives null for
        // those. It also stops a reused view from keeping the previous ad visible.
        resetView()

        if (null != googleAd) {
            googleAd.resume()

            if (googleAd.isAdLoaded) {
                view.showContainer()
                view.showAd(googleAd)
            } else {
                // While the ad is not ready this presenter listens for it, and onNoAd hides the
                // ad again.
                googleAd.listener = this
            }
        }
    }

    private fun resetView() {
        view.hideAd()
        view.hideContainer()
    }
}
