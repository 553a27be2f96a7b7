/*
 * Puts a SponsoredAdLoaderView into the shared container, but only once the ad is showing and the
 * view has no parent. As a result, repeated createView calls never add it twice. destroyAdView
 * clears the ads and destroys the loader view.
 */
package com.ebay.app.common.adDetails.pager

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ebay.app.common.utils.StatusBarHeightUtil
import com.ebay.app.sponsoredAd.views.SponsoredAdLoaderView

/**
 * {@link PagerItem} for displaying a sponsored ad
 */
open class SponsoredAdPagerItem(
    private val sponsoredAdView: SponsoredAdLoaderView
) : BaseAdContainer() {

    override fun attachToParent(parent: ViewGroup) {
        val container = containerView ?: createContainerView(parent)
        // If the ad is not showing yet, nothing is attached, and the next createView call checks
        // again.
        if (sponsoredAdView.isAdShowing && sponsoredAdView.parent == null) {
            // attach the view for gallery ad
            container.addView(sponsoredAdView)
            var layoutParams: ViewGroup.LayoutParams? = sponsoredAdView.layoutParams
            if (layoutParams == null) {
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            (layoutParams as? FrameLayout.LayoutParams)?.setMargins(0, StatusBarHeightUtil.instance.getHeightWithToolbar(sponsoredAdView.resources.configuration), 0, 0)
            sponsoredAdView.layoutParams = layoutParams
            sponsoredAdView.gravity = Gravity.CENTER
            container.bringToFront()
        }
    }

    fun destroyAdView() {
        sponsoredAdView.clearAds()
        sponsoredAdView.destroy()
    }
}
