/*
 * Shows a sponsored ad view inside the holder's container once the widget reports the ad as
 * loaded, and otherwise collapses the container's top and bottom margins so the empty slot takes
 * no space. The bind method keeps the latest non-null widget and calls updateContent. That method
 * moves the ad view into the container group, hides the secondary group and registers this holder
 * as the widget's visibility listener. The zeroMargins method saves the current margins before
 * clearing them, and restoreMargins puts the saved ones back.
 */
package com.ebay.app.home.adapters.viewHolders

import android.view.View
import android.view.ViewGroup
import com.ebay.app.common.utils.extensions.removeFromParent
import com.ebay.app.home.models.SponsoredAdWidget

open class AdContainerViewHolder(private val container: View) : WidgetViewHolder<SponsoredAdWidget>(container), SponsoredAdWidget.AdVisibilityListener {
    /**
     * Latest non-null widget given to bind; a null bind redraws with this earlier widget.
     */
    private var model: SponsoredAdWidget? = null

    // Container margins saved before they get zeroed out
    private var savedTopMargin: Int? = 0
    private var savedBottomMargin: Int? = 0

    override fun bind(widget: SponsoredAdWidget?) {
        if (widget != null) {
            model = widget
        }
        updateContent()
    }

    open fun getContainerGroup(): ViewGroup? {
        return container as? ViewGroup
    }

    open fun getSecondaryGroup(): ViewGroup? {
        return null
    }

    private fun updateContent() {
        val group = getContainerGroup()
        val secondaryGroup = getSecondaryGroup()
        // Null when there is no widget, the ad isn't loaded, there is no ad view, or the container
        // is not a ViewGroup.
        val ad = model?.takeIf { it.isAdLoaded() }?.getAdView()?.takeIf { group != null }

        if (ad != null) {
            group?.visibility = View.VISIBLE
            secondaryGroup?.visibility = View.INVISIBLE

            // Re-parents only when the ad isn't already the first child, so rebinding the same ad
            // leaves the view and its margins alone.
            if (ad != group?.getChildAt(0)) {
                // A View can have only one parent, so it is detached from any old one before
                // addView.
                ad.removeFromParent()
                group?.removeAllViews()
                group?.addView(ad)

                // Restores the margins of the ad container to the original state after an ad refresh.
                restoreMargins()
            }
        }
        model?.takeIf { it.isAdLoaded() }?.addVisibilityListener(this)
        // With no widget the comparison sees null rather than false, so the margins are left
        // unchanged.
        if (model?.isAdLoaded() == false) {
            zeroMargins()
        }
    }

    private fun restoreMargins() {
        val params = container.layoutParams as ViewGroup.MarginLayoutParams
        // Restores only when both margins are zero; for example, top 8 and bottom 0 are kept as
        // they are.
        if (params.topMargin == 0 && params.bottomMargin == 0) {
            // Margins were zeroed out while no ad was shown; put the saved ones back.
            params.topMargin = savedTopMargin ?: 0
            params.bottomMargin = savedBottomMargin ?: 0
        }
    }

    private fun zeroMargins() {
        val params = container.layoutParams as ViewGroup.MarginLayoutParams
        // Saves only when a margin is nonzero, so a second zeroing keeps the earlier values; for
        // example, 16/16 is saved, the next call sees 0/0 and 16/16 stays saved.
        if (params.topMargin != 0 || params.bottomMargin != 0) {
            savedTopMargin = params.topMargin
            savedBottomMargin = params.bottomMargin
        }
        params.topMargin = 0
        params.bottomMargin = 0
    }

    /**
     * Collapses the margins on every notification, without checking whether the ad is now loaded.
     */
    override fun onVisibilityChanged() {
        zeroMargins()
    }
}
