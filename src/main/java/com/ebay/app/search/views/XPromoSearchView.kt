package com.ebay.app.search.views

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.crosspromo.CrossPromoItem
import com.ebay.app.common.customtabs.CustomTabClient
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.xpromo.dialogs.XPromoDialog

open class XPromoSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * A null or empty URL means no cross-promotion, so handledCrossPromoLaunch shows nothing and
     * returns false.
     */
    protected var crossPromotionUrl: String? = ""

    open fun bindAd(ad: Ad?, pageType: AdListRecyclerViewAdapter.PageType) {
        // Empty by default; subclasses override it to bind the ad.
    }

    /** Whether this view promotes the item's link. */
    fun contains(item: CrossPromoItem): Boolean = !crossPromotionUrl.isNullOrEmpty() && crossPromotionUrl == item.url

    /**
     * Shows the cross-promotion dialog for a non-empty URL.
     * Returns whether the launch was handled here.
     */
    fun handledCrossPromoLaunch(customTabClient: CustomTabClient): Boolean {
        crossPromotionUrl?.takeIf { it.isNotEmpty() }?.let {
            // Opening the tab and tracking the click run only when the dialog invokes this
            // callback.
            XPromoDialog.show(context) {
                customTabClient.open(it)
                AnalyticsBuilder()
                        .setLabel("partner=move")
                        .trackSecondaryAction("ResultsAdClick")
            }
            // True as soon as the dialog is shown, before the user acts on it.
            return true
        }
        return false
    }
}
