/*
 * LinearLayout that hosts sponsored ads and acts as the view side of a BaseAdPresenter. display
 * passes a SponsoredAdChainLoader to a new presenter from getPresenter. The presenter then calls
 * back through the BaseAdView methods to signal loading, show an ad, clear ads or hide. Ads are
 * added to adContainer, which subclasses may repoint. Once destroy has run, the destroyed flag
 * makes later display calls destroy the incoming loader instead of loading it.
 */
package com.ebay.app.sponsoredAd.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ebay.app.R
import com.ebay.app.sponsoredAd.googleAd.view.AdDisplay
import com.ebay.app.sponsoredAd.models.SponsoredAd
import com.ebay.app.sponsoredAd.models.SponsoredAdChainLoader
import com.ebay.app.sponsoredAd.presenters.BaseAdPresenter

/**
 * View that loads and displays sponsored ads
 */
open class SponsoredAdLoaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(
    context, attrs, defStyleAttr
), BaseAdPresenter.BaseAdView {
    var adContainer: ViewGroup? = null

    // Optional listener that will be called when the visibility of this view changes
    var adVisibilityListener: VisibilityListener? = null

    private var activePresenter: BaseAdPresenter? = null

    open fun getPresenter(): BaseAdPresenter = BaseAdPresenter(this)

    /**
     * Returns false until a presenter exists; after that it returns whatever that presenter
     * reports as loaded.
     */
    val isAdShowing: Boolean
        get()= if (activePresenter != null) activePresenter!!.loaded else false

    var destroyed: Boolean = false

    init {

        // inflate the container
        val rootView: View? = LayoutInflater.from(getContext()).inflate(
            R.layout.configurable_ad_view, this,
            true
        )
        adContainer = rootView?.findViewById<ViewGroup>(R.id.ad_container)
    }

    open fun onPresenterAttached() {}

    fun display(
        sponsoredAdLoader: SponsoredAdChainLoader,
        callback: SponsoredAd.Callback? = null
    ) {
        // A torn-down view must not start loading, so the given loader is destroyed and nothing is
        // loaded.
        if (destroyed) {
            sponsoredAdLoader.destroy()
            return
        }
        sponsoredAdLoader.setAdListener(callback)
        // Each call creates a new presenter, and that presenter becomes the one whose loader
        // destroy will release.
        activePresenter = getPresenter()
        activePresenter?.loadAd(sponsoredAdLoader)
    }

    interface VisibilityListener {
        fun onShown()
        fun onHidden()
    }

    open fun onLoadingStarted() {
    }

    open fun onLoadingFinished() {
    }

    override fun onLoadStarted() {
        onLoadingStarted()
    }

    override fun onLoadFinished() {
        onLoadingFinished()
    }

    override fun showAdView(ad: SponsoredAd) {
        addAd(ad)
    }

    override fun clearViews() {
        clearAds()
    }

    /**
     * A loader view has no post-ad call-to-action of its own.
     */
    override fun addPostAdCta() {
    }

    override fun hide() {
        visibility = GONE
        if (adVisibilityListener != null) {
            adVisibilityListener!!.onHidden()
        }
    }

    override fun show() {
        visibility = VISIBLE
        if (adVisibilityListener != null) {
            adVisibilityListener!!.onShown()
        }
    }

    /**
     * An ad with no view is skipped. The view is attached only if a container exists, but loadAd
     * runs on it either way.
     */
    open fun addAd(ad: SponsoredAd) {
        val adDisplay = ad.getAdView()
        if (adDisplay != null) {
            if (adContainer != null) {
                adContainer!!.addView(adDisplay as View)
            }
            adDisplay.loadAd(ad)
        }
    }

    /**
     * Each child that is an AdDisplay is cleared before all children are removed; other children
     * are removed without being cleared.
     */
    open fun clearAds() {
        if (adContainer != null) {
            for (i in 0 until adContainer!!.childCount) {
                val childAd = adContainer!!.getChildAt(i) as? AdDisplay
                childAd?.clear()
            }
        }
        if (adContainer != null) {
            adContainer!!.removeAllViews()
        }
    }

    open fun destroy() {
        if (activePresenter != null) {
            activePresenter!!.destroyLoader()
        }
        destroyed = true
    }
}
