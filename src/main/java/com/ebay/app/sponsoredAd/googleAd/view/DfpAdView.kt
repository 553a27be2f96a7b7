/*
 * Shows a DFP ad. loadAd creates a presenter and binds the ad, and the presenter calls back showAd
 * and the other DfpView methods. showAd places the ad view directly in this FrameLayout, sizes
 * this view from the ad's width and measured height, and installs a layout listener that keeps the
 * height in step. clear tears down PublisherAdView children, and hideContainer only removes them.
 */
package com.ebay.app.sponsoredAd.googleAd.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ebay.app.R
import com.ebay.app.common.utils.extensions.measureHeight
import com.ebay.app.sponsoredAd.googleAd.dfp.BaseGoogleAd
import com.ebay.app.sponsoredAd.googleAd.presenter.DfpPresenter
import com.ebay.app.sponsoredAd.models.SponsoredAd
import com.google.android.gms.ads.doubleclick.PublisherAdView

open class DfpAdView constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), DfpPresenter.DfpView, AdDisplay {

    private var presenter: DfpPresenter? = null
    /**
     * Whenever the layout changes, it re-measures the changed view and replaces this view's layout
     * params when the measured height differs. Example: params 320x50 and a measured height of 100
     * become 320x100.
     */
    private val layoutChangeListener = object : OnLayoutChangeListener {
        override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
        ) {
            val currentHeight = v.measureHeight()
            layoutParams?.takeIf { it.height != currentHeight }
                    ?.let {
                        layoutParams = createLayoutParams(it.width, currentHeight)
                    }
        }
    }

    protected open fun getPresenter(): DfpPresenter {
        return DfpPresenter(this)
    }

    open fun getAdContainer(): ViewGroup? {
        return LayoutInflater.from(context).inflate(R.layout.dfp_ad_view, this, true) as ViewGroup
    }

    override fun loadAd(ad: SponsoredAd) {
        presenter = getPresenter()
        // The returned container is not stored; showAd later calls removeAllViews on this view
        // itself.
        getAdContainer()
        presenter?.bindAd(ad)
    }

    override fun hideAd() {
        visibility = View.GONE
    }

    override fun showContainer() {
        visibility = View.VISIBLE
    }

    override fun showAd(ad: BaseGoogleAd) {
        ad.view?.let { view ->
            removeLayoutChangeListener()
            removeAllViews()
            removeFromParent(view)
            // Params are set before the view is added, so the first layout already uses the ad's
            // width.
            setContainerLayoutParamToMatchWithAdViewHeight(view)
            addOnLayoutChangeListener(layoutChangeListener)
            addView(view)
            requestLayout()
        }
    }

    override fun clear() {
        // Only PublisherAdView children are paused and destroyed, and they stay attached to this
        // view.
        val lastChildIndex = childCount - 1
        (0..lastChildIndex).forEach {
            (getChildAt(it) as? PublisherAdView)?.apply {
                removeCallbacks(null)
                adListener = null
                appEventListener = null
                pause()
                destroy()
            }
        }
    }

    override fun hideContainer() {
        // Ad views are detached without being paused or destroyed.
        removeAllViews()
    }

    private fun setContainerLayoutParamToMatchWithAdViewHeight(view: View) {
        // A height of 0 or less falls back to WRAP_CONTENT.
        val adHeightPixel = view.measureHeight().takeIf { it > 0} ?: ViewGroup.LayoutParams.WRAP_CONTENT
        // The cast requires the ad view to be a PublisherAdView; width comes from its AdSize in
        // pixels.
        val adView = view as PublisherAdView
        layoutParams = createLayoutParams(adView.adSize.getWidthInPixels(context), adHeightPixel)
    }

    private fun removeLayoutChangeListener() {
        removeOnLayoutChangeListener(layoutChangeListener)
    }

    /**
     * Open so subclasses can supply params suited to their own layout type.
     */
    open fun createLayoutParams(width: Int, height: Int): ViewGroup.LayoutParams {
        return LayoutParams(width, height).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
    }

    private fun removeFromParent(view: View) {
        (view.parent as? ViewGroup)?.run {
            removeView(view)
        }
    }

}
