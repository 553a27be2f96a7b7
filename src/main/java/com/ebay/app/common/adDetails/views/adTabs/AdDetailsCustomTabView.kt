/*
 * A concrete tab that labels itself from its AdSlot, loads the label icon with Glide when there is
 * an icon URL and the hosting activity is not gone, and reports tab and CTA clicks to analytics.
 * Each report builds a fresh builder from the current slot, tabIndex and dfpParamData.
 */
package com.ebay.app.common.adDetails.views.adTabs

import android.content.Context
import android.util.AttributeSet
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.glide.GlideHelper
import com.ebay.app.common.models.ad.adTabs.AdSlot
import com.ebay.app.common.utils.MiscUtils

/**
 * Shows a tab in the ads details page that can use the Advertising SDK to show a displayed advertisement when opened.
 */
class AdDetailsCustomTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AdDetailsBaseTabView(context, attrs, defStyle) {

    override fun bindSlot(slot: AdSlot?) {
        if (slot != null) {
            setLabelText(slot.labelText)
            val iconUrl = slot.labelIcon
            // An empty icon URL, or an activity that is gone, skips the image load and keeps the
            // label text.
            if (!iconUrl.isEmpty() && !MiscUtils.isActivityGone(context)) {
                GlideHelper.getRequestManager(context)
                    .load(iconUrl)
                    .centerInside()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(labelIconView)
            }
        }
    }

    override fun onCtaClick() {
        analyticsBuilder.trackSecondaryAction("TabCTAClick")
    }

    override fun onTabClick() {
        analyticsBuilder.trackSecondaryAction("TabClick")
    }

    /**
     * This is recomputed on every access, so later changes to slot, tabIndex or DFP data are
     * picked up. The label falls back to labelText when analyticsLabel is null or empty; for
     * example analyticsLabel "" with labelText "Finance" gives "Finance".
     */
    private val analyticsBuilder: AnalyticsBuilder
        get() {
            val cat = dfpParamData?.categoryId
            val label: String? = if (slot?.analyticsLabel.isNullOrEmpty()) {
                slot?.labelText
            } else {
                slot?.analyticsLabel
            }
            val analyticsBuilder = AnalyticsBuilder()
                .setPageName("VIP")
                .setLabel(label)
                .setTab(tabIndex)

            // The category is added only when the DFP data has a non-empty category id.
            if (!cat.isNullOrEmpty()) {
                analyticsBuilder.setCategory(cat)
            }
            return analyticsBuilder
        }
}
