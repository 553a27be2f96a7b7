/*
 * Base for sponsored category landing widgets: loadAd resolves the subclass's createAd data
 * through the category landing definition, shows it in a CategoryLandingAdLoaderView and tracks
 * progress through widget states. The view calls back as the VisibilityListener, which sets
 * READY_TO_DISPLAY when the ad is shown and ERROR when it is hidden. The lifecycle callbacks
 * pause, resume and destroy the loader.
 */
package com.ebay.app.search.browse.widgets

import android.content.Context
import android.view.View
import com.ebay.app.common.location.LocationManager
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2
import com.ebay.app.sponsoredAd.models.SponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.app.sponsoredAd.views.CategoryLandingAdLoaderView
import com.ebay.app.sponsoredAd.views.SponsoredAdLoaderView

abstract class SponsoredAdCategoryWidget(
    val categoryId: String
) : BaseLandingWidget(), SponsoredAdLoaderView.VisibilityListener {

    private var adView: SponsoredAdLoaderView? = null
    private var adData: SponsoredAdChainLoader? = null
    /**
     * Read once at construction, so at least one location must be selected by then; later location
     * changes do not reach this widget.
     */
    protected val location: String = LocationManager.getInstance().getSelectedLocationIds()[0]

    fun loadAd(context: Context) {
        if (shouldLoadAd()) {
            // The request is built only once; repeat calls reuse it and only re-check for a
            // current ad, until onDestroy clears adData.
            if (adData == null) {
                val request = buildRequest(context)
                adView =
                    CategoryLandingAdLoaderView(context).apply {
                        adVisibilityListener = this@SponsoredAdCategoryWidget
                        display(request)
                    }
                adData = request
                updateState(State.LOADING)
            }

            if (adData?.hasCurrentAd() == true) {
                updateState(State.READY_TO_DISPLAY)
            }
        } else {
            updateState(State.SKIP)
        }
    }

    open fun shouldLoadAd(): Boolean {
        return true
    }

    fun getAdView(): View? = adView
    override fun isSponsored() = true

    override fun onPause(context: Context) {
        super.onPause(context)
        adData?.pause()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        adData?.resume()
    }

    override fun onDestroy(context: Context) {
        adData?.destroy()
        adData = null
        // Detaching the listener stops a destroyed widget from receiving visibility state changes.
        adView?.adVisibilityListener = null
        super.onDestroy(context)
    }

    override fun onHidden() {
        updateState(State.ERROR)
    }

    override fun onShown() {
        updateState(State.READY_TO_DISPLAY)
    }

    private fun buildRequest(context: Context) =
        SponsoredAdConfig2
            .getInstance()
            .categoryLandingDefinition
            .resolveAd(createAd(context))

    abstract fun createAd(context: Context): SponsoredAdParamData

    /**
     * True as soon as a request exists, even while the state is still LOADING.
     */
    fun isAdLoaded() = adData != null
}
