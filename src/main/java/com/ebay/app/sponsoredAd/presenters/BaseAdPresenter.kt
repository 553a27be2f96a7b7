/*
 * Implements the SponsoredAd listener on behalf of a view. loadAd records the loader, clears the
 * view and starts a load with this presenter as the callback. The loader later answers with
 * onAdReady or onNoAd. When there is no ad, the view is shown with a post-ad call-to-action if the
 * loader reports SRP ads enabled, and hidden otherwise.
 */
package com.ebay.app.sponsoredAd.presenters

import com.ebay.app.sponsoredAd.models.SponsoredAd
import com.ebay.app.sponsoredAd.models.SponsoredAdChainLoader

/**
 * Drives a BaseAdView from loader callbacks; the loader is destroyed and released once onNoAd runs.
 */
open class BaseAdPresenter(val view: BaseAdView) : SponsoredAd.Listener {
    interface BaseAdView {
        fun showAdView(ad: SponsoredAd)
        fun clearViews()
        fun addPostAdCta()
        fun onLoadStarted()
        fun onLoadFinished()
        fun show()
        fun hide()
    }

    protected var loader: SponsoredAdChainLoader? = null
    /**
     * Set to true by loadAd, onAdReady and showEmpty. Nothing here ever sets it back to false.
     */
    var loaded = false

    open fun loadAd(loader: SponsoredAdChainLoader) {
        this.loader = loader
        this.loaded = true
        view.clearViews()
        if (loader.hasCurrentAd()) {
            loader.loadAd(callback = this)
        } else {
            loader.loadAd(this)
        }
    }

    override fun onNoAd() {
        loader?.let {
            if ((it).isSrpAdEnabled()) {
                view.show()
                view.addPostAdCta()
            } else {
                view.hide()
            }
        }

        destroyLoader()
    }

    override fun onAdReady(ad: SponsoredAd) {
        loaded = true
        ad?.let {
            // Only shown while a loader is still attached
            loader?.let { loader ->
                view.clearViews()
                view.showAdView(it)
                view.show()
            }
        }
    }

    fun showEmpty() {
        loaded = true
        view.hide()
    }

    /**
     * A second call finds loader already null and does nothing.
     */
    fun destroyLoader() {
        loader?.destroy()
        loader = null
    }
}
