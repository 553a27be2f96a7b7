package com.ebay.app.search.browse.holders

import android.view.View
import android.view.ViewGroup
import com.ebay.app.search.browse.widgets.SponsoredAdCategoryWidget

/**
 * Shows the widget's ad view as the container's only child.
 */
class ContainerHolder(private val container: View): BrowseViewHolder<SponsoredAdCategoryWidget>(container) {

    private var model: SponsoredAdCategoryWidget? = null

    override fun bind(model: SponsoredAdCategoryWidget?) {
        if (model != null) {
            this.model = model

            // The ad loads once per widget, and later binds reuse it.
            if (!model.isAdLoaded()) {
                val adContext = container.context
                model.loadAd(adContext)
            }

            // While adView is still null nothing is attached; a later bind adds it.
            model.getAdView()?.let {
                // Container holds only the ad view as its child
                if (container is ViewGroup && it != container.getChildAt(0)) {
                    // Detach the ad view from its current parent, since a view can have only one parent
                    if (it.parent is ViewGroup) {
                        (it.parent as ViewGroup).removeView(it)
                    }

                    container.removeAllViews()
                    container.addView(it)
                }
            }
        }
    }


}
