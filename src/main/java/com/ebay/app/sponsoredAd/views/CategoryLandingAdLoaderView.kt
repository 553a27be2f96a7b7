/*
 * Ad loader view for the category landing page, with a SponsoredAdPresenter and a progress bar
 * shown while loading. The base init runs first and inflates its own layout. This init then
 * inflates a second layout and repoints adContainer, so ads land in the category landing
 * container.
 */
package com.ebay.app.sponsoredAd.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ebay.app.R
import com.ebay.app.sponsoredAd.presenters.SponsoredAdPresenter

/**
 * A loader view for injecting ads into the category landing page.
 */
class CategoryLandingAdLoaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SponsoredAdLoaderView(
    context, attrs, defStyle
) {
    override fun getPresenter(): SponsoredAdPresenter = SponsoredAdPresenter(this)

    var progressIndicator: View? = null

    init {
        val rootView: View? = LayoutInflater.from(getContext()).inflate(
            R.layout.category_landing_ad_view, this,
            true
        )

        adContainer = rootView?.findViewById<ViewGroup>(R.id.category_landing_ad_container)
        progressIndicator = rootView?.findViewById<View>(R.id.progress_bar)
    }

    override fun onLoadingStarted() {
        progressIndicator?.visibility = VISIBLE
    }

    override fun onLoadingFinished() {
        progressIndicator?.visibility = GONE
    }

    /**
     * Hides the ad container as well as the view itself.
     */
    override fun hide() {
        super.hide()
        adContainer?.visibility = GONE
    }
}
