/*
 * Handles a click on a Treebay partner ad. It resolves the clicked ad to a TreebayAd and posts a
 * DetailTitle event with the listing's external URL when one is present and non-empty. It then
 * records an R2SExternalBegin analytics action labelled "partner=eBay;partneradid=<id>" for that
 * ad. Tracking runs even when no URL was posted.
 */
package com.ebay.app.externalPartner

import com.ebay.app.common.adDetails.events.DetailTitle
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.externalPartner.models.TreebayAd
import com.ebay.app.externalPartner.models.TreebayAdPlaceholder
import com.ebay.app.externalPartner.repositories.TreebayRepository
import org.greenrobot.eventbus.EventBus

class TreebayAdHandler {

    fun handleClick(ad: Ad) {
        openListing(ad) { trackExternalBegin(it) }
    }

    private fun openListing(ad: Ad, onResolved: (Ad?) -> Unit) {
        // Posts the partner listing's external URL, if any, then hands the resolved ad to the callback
        val treebayAd = resolveTreebayAd(ad)
        val externalUrl = treebayAd.listing?.externalUrl?.takeIf { it.isNotEmpty() }
        if (externalUrl != null) {
            EventBus.getDefault().post(DetailTitle(externalUrl))
        }
        onResolved(treebayAd)
    }

    /**
     * A placeholder is looked up in TreebayRepository by its index. A missing entry or any other
     * ad type yields an empty TreebayAd, so openListing always hands a non-null ad to its
     * callback.
     */
    private fun resolveTreebayAd(ad: Ad): TreebayAd = when (ad) {
        is TreebayAd -> ad
        is TreebayAdPlaceholder -> TreebayRepository.getInstance().getAdAt(ad.index) ?: TreebayAd()
        else -> TreebayAd()
    }

    private fun trackExternalBegin(ad: Ad?) {
        if (ad == null) return
        AnalyticsBuilder()
            .useDefaultPageName()
            .setCategoryName("pVIP")
            .setAd(ad)
            .setPageLayout(ad.searchCorrelationId)
            .setLabel("partner=eBay")
            .appendLabel(";partneradid=${ad.id}")
            .trackSecondaryAction("R2SExternalBegin")
    }
}
