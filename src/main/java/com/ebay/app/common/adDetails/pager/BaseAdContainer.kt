/*
 * Supplies one FrameLayout container per pager item: it is built on the first createView, kept in
 * containerView and returned again on later calls, and subclasses put content into it through
 * attachToParent. The default container is a SponsoredAdTouchLayout, so adClickable and the reset
 * in clearAds only take effect when that default type is used.
 */
package com.ebay.app.common.adDetails.pager

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ebay.app.R
import com.ebay.app.sponsoredAd.views.SponsoredAdTouchLayout

abstract class BaseAdContainer : PagerItem {

    protected var containerView: FrameLayout? = null

    override fun createView(position: Int, parent: ViewGroup, viewClickListener: View.OnClickListener?): View {
        // Create the view if it hasn't been created yet
        val container = containerView ?: createContainerView(parent)
        // attachToParent runs on every createView, after the container exists, so subclasses get a
        // chance to add content each time the page is requested.
        attachToParent(parent)
        return container
    }

    override fun release(parent: ViewGroup) {

    }

    open fun createContainerView(parent: ViewGroup): FrameLayout {
        val container = SponsoredAdTouchLayout(parent.context)
        container.id = R.id.GalleryDfpAdContainer
        container.setBackgroundResource(R.color.windowBackground)
        // Storing the container here is what lets later createView calls reuse it; overrides of
        // this method must store it too.
        containerView = container
        return container
    }

    abstract fun attachToParent(parent: ViewGroup)

    fun adClickable(isClickable: Boolean) {
        (containerView as? SponsoredAdTouchLayout)?.setAdClickable(isClickable)
    }

    fun clearAds() {
        // With no container built yet, clearAds does nothing.
        containerView?.let { view ->
            view.removeAllViews()
            (containerView as? SponsoredAdTouchLayout)?.reset()
        }
    }
}
