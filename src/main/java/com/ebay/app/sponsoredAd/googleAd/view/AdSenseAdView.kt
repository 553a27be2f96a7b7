/*
 * Shows an AdSense ad. loadAd creates a fresh presenter and binds the ad. The presenter then calls
 * back showAd, hideAd, showContainer or hideContainer. The inflated container is kept across loads
 * until clear discards it.
 */
package com.ebay.app.sponsoredAd.googleAd.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ebay.app.R
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.analytics.AnalyticsUtils
import com.ebay.app.sponsoredAd.googleAd.dfp.AdSenseAd
import com.ebay.app.sponsoredAd.googleAd.presenter.AdSensePresenter
import com.ebay.app.sponsoredAd.models.SponsoredAd

/**
 * A class representing a view containing a Google AdSense ad.
 */
open class AdSenseAdView(context: Context) : FrameLayout(context),
        AdSensePresenter.AdSenseView, AdDisplay {
    private var presenter: AdSensePresenter? = null
    private var adContainer: ViewGroup? = null

    protected open fun getPresenter(): AdSensePresenter {
        return AdSensePresenter(this)
    }

    open fun getAdContainer(): ViewGroup? {
        // Inflates with this view as parent and attaches the layout, returning the layout's root.
        return LayoutInflater.from(context).inflate(R.layout.adsense_container, this, true) as ViewGroup
    }

    override fun loadAd(ad: SponsoredAd) {
        presenter = getPresenter()
        // Reuses the existing container so repeated loads do not inflate the layout again.
        adContainer = adContainer ?: getAdContainer()
        presenter?.bindAd(ad)
    }

    override fun hideAd() {
        visibility = View.GONE
    }

    override fun showContainer() {
        visibility = View.VISIBLE
    }

    override fun showAd(ad: AdSenseAd) {
        val view = ad.getSearchAdView() ?: return
        adContainer?.run { removeAllViews() }
        // A View can have only one parent, so the ad view is detached from any previous container
        // before addView.
        removeFromParent(view)
        adContainer?.run { addView(view) }
        // The event is tracked only when there is an ad view to show.
        trackEvent("AdSense")
    }

    override fun clear() {
        removeAllViews()
        // Dropping the reference makes the next loadAd inflate a new container.
        adContainer = null
    }

    private fun removeFromParent(view: View) {
        (view.parent as? ViewGroup)?.run {
            removeView(view)
        }
    }

    /**
     * Empties the container but leaves this view's visibility unchanged.
     */
    override fun hideContainer() {
        adContainer?.run { removeAllViews() }
    }

    private fun trackEvent(action: String) {
        AnalyticsBuilder()
                .setPageName(AnalyticsUtils.getLastPageViewName())
                .trackSecondaryAction(action)
    }
}
