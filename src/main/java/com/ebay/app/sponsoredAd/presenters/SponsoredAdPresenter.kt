/*
 * Variant of BaseAdPresenter that wraps a load with onLoadStarted and onLoadFinished. Unlike the
 * base loadAd, it does not clear the view before loading.
 */
package com.ebay.app.sponsoredAd.presenters

import com.ebay.app.sponsoredAd.models.SponsoredAd
import com.ebay.app.sponsoredAd.models.SponsoredAdChainLoader

class SponsoredAdPresenter(view: BaseAdView) : BaseAdPresenter(view) {
    override fun loadAd(loader: SponsoredAdChainLoader) {
        this.loader = loader
        loaded = true
        view.onLoadStarted()
        this.loader?.loadAd(this)
    }

    override fun onAdReady(ad: SponsoredAd) {
        loaded = true
        ad?.let {
            view.onLoadFinished()
            super.onAdReady(it)
        }
    }

    override fun onNoAd() {
        // Runs before super, which then destroys the loader.
        view.onLoadFinished()
        super.onNoAd()
    }
}
