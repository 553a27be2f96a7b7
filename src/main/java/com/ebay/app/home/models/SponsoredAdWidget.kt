/*
 * Base widget for a sponsored ad slot on the home screen. On attach it measures the screen, then
 * either skips the slot or creates a chain loader and a SponsoredAdLoaderView once and waits for
 * the view's visibility callbacks. onShown moves the widget to ready, while onHidden or a
 * 15-second timeout drops the model and sets the error state. Subclasses build the request through
 * createAdRequest and can override canShowAd, computeRequiredWidth, onReady and notifyListener.
 */
package com.ebay.app.home.models

import android.content.Context
import android.os.Handler
import android.view.View
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2
import com.ebay.app.sponsoredAd.models.SponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.app.sponsoredAd.views.SponsoredAdLoaderView
import com.ebay.core.logging.Logger

abstract class SponsoredAdWidget : LandingScreenWidget(), SponsoredAdLoaderView.VisibilityListener {
    /**
     * Null means no ad is loaded; clearAd and onDestroy reset it, and the next attach builds a new
     * one.
     */
    private var adModel: SponsoredAdChainLoader? = null
    private var adView: SponsoredAdLoaderView? = null

    private var requiredWidth = 0
    /**
     * Stays -1 until the screen is measured, and also when display metrics are missing, which
     * makes hasEnoughSpace fail.
     */
    private var screenWidth = -1

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the widget.
     */
    private val handler: Handler = Handler()

    var listener: AdVisibilityListener? = null

    fun addVisibilityListener(listener: AdVisibilityListener) {
        this.listener = listener
    }

    abstract fun createAdRequest(context: Context): SponsoredAdParamData

    // Gives up on the ad when it has not become ready before the timeout.
    private val timeoutTask = Runnable {
        if (getState() != State.READY_TO_DISPLAY) {
            adModel?.pause()
            clearAd()
        }
    }

    override fun onShown() {
        // Stops the pending timeout so it cannot clear an ad that has already appeared.
        cancelTimeout()
        updateState(State.READY_TO_DISPLAY)
        onReady()
    }

    override fun onHidden() {
        // Keeps the loader view but drops the model, so isAdLoaded turns false.
        clearAd()
        notifyListener()
    }

    open fun onReady() {}

    open fun notifyListener() {
        listener?.onVisibilityChanged()
    }

    fun clearAd() {
        adModel = null
        updateState(State.ERROR)
    }

    private fun scheduleTimeout() {
        // Each call posts another run, and cancelTimeout removes all pending runs at once.
        handler.postDelayed(timeoutTask, SPONSORED_AD_TIMEOUT_MS)
    }

    private fun cancelTimeout() {
        handler.removeCallbacks(timeoutTask)
    }

    private fun loadAd(context: Context) {
        if (canShowAd()) {
            // The model and view are created only once; a later attach reuses them.
            if (adModel == null) {
                val newModel = createAdModel(context)
                val loaderView = SponsoredAdLoaderView(context).apply {
                    adVisibilityListener = this@SponsoredAdWidget
                    display(newModel)
                }
                adView = loaderView
                adModel = newModel
                updateState(State.LOADING)
            }

            if (adModel?.hasCurrentAd() == true) {
                updateState(State.READY_TO_DISPLAY)
            } else {
                // No ad yet, so the timeout clears the slot if onShown does not come first.
                scheduleTimeout()
            }
        } else {
            updateState(State.SKIP)
        }
    }

    private fun createAdModel(context: Context): SponsoredAdChainLoader {
        return SponsoredAdConfig2.getInstance().homeDefinition.resolveAd(createAdRequest(context))
    }

    override fun onPause(context: Context?) {
        super.onPause(context)
        adModel?.pause()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context != null) {
            measureScreen(context)
            loadAd(context)
        }
        // Runs even with a null context, resuming any model kept from an earlier attach.
        adModel?.resume()
    }

    override fun onDestroy(context: Context?) {
        cancelTimeout()
        listener = null
        adModel?.destroy()
        adModel = null
        // Detaches the view's callback so that visibility events after destroy do not reach this
        // widget.
        adView?.adVisibilityListener = null
        super.onDestroy(context)
    }

    open fun canShowAd(): Boolean {
        return when {
            !hasEnoughSpace() -> {
                Logger.logDebug(TAG, "The screen is to small to display this ad.")
                false
            }

            !SponsoredAdConfig2.getInstance().isBannerEnabled() -> {
                Logger.logDebug(TAG, "The ad slot has been disable via Remote Config")
                false
            }

            else -> true
        }
    }

    private fun measureScreen(context: Context) {
        val screenSize = context.resources?.displayMetrics
        screenWidth = screenSize?.widthPixels ?: -1
        requiredWidth = computeRequiredWidth(context)
    }

    protected open fun computeRequiredWidth(context: Context): Int {
        return ViewUtils.dpToPx(context, SPONSORED_AD_WIDTH)
    }

    private fun hasEnoughSpace(): Boolean {
        // For example, 300 dp at density 2 needs 600 px, so a screen 540 px wide fails and the
        // slot is skipped.
        return (screenWidth - requiredWidth) >= 0
    }

    fun isAdLoaded(): Boolean {
        return adModel != null
    }

    fun getAdView(): View? {
        return adView
    }

    interface AdVisibilityListener {
        fun onVisibilityChanged()
    }

    companion object {
        private val TAG = Logger.tagFor(SponsoredAdWidget::class.java)

        private const val SPONSORED_AD_WIDTH = 300
        private const val SPONSORED_AD_TIMEOUT_MS = 15_000L
    }
}
