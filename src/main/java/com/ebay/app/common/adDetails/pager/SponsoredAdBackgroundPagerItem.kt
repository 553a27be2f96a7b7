/*
 * Swaps the default touch-handling container for a plain FrameLayout that fills its parent and
 * shows the given background drawable; placing the ad inside it is still done by
 * SponsoredAdPagerItem.attachToParent.
 */
package com.ebay.app.common.adDetails.pager

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ebay.app.R
import com.ebay.app.sponsoredAd.views.SponsoredAdLoaderView

/**
 * A {@link SponsoredAdPagerItem} which creates an additional background for the view
 */
class SponsoredAdBackgroundPagerItem(
    sponsoredAdView: SponsoredAdLoaderView, private val background: Drawable
) : SponsoredAdPagerItem(sponsoredAdView) {

    override fun createContainerView(parent: ViewGroup): FrameLayout {
        // Because this is not a SponsoredAdTouchLayout, adClickable has no effect here and
        // clearAds only removes the children.
        val container = FrameLayout(parent.context)
        container.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container.background = background
        container.id = R.id.GalleryDfpAdContainer
        containerView = container
        return container
    }
}
