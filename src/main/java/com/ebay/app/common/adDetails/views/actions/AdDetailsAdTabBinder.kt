/*
 * Fills the ad-details advertising tab from an ad's slots: the tab is cleared, then filled with
 * web-view slots when the list flag allows, otherwise with banner slots when the feed flag allows,
 * otherwise hidden. Banner slots also get a sponsored-ad model for the tab placement that carries
 * the encoded query.
 */
package com.ebay.app.common.adDetails.views.actions

import android.view.View
import com.ebay.app.common.adDetails.views.AdDetailsAdTab
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.models.ad.adTabs.AdSlot
import com.ebay.app.common.models.ad.adTabs.allBannerAdSlots
import com.ebay.app.common.models.ad.adTabs.allWebViewAdSlots
import com.ebay.app.common.models.ad.adTabs.hasBannerAdSlots
import com.ebay.app.common.models.ad.adTabs.hasWebViewAdSlots
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

class AdDetailsAdTabBinder(
    private val mAdDetailsAdTab: AdDetailsAdTab,
    private val mAdConfig: SponsoredAdConfig2 = SponsoredAdConfig2.getInstance(),
) {

    /**
     * The branches exclude each other and web-view slots take priority. An ad with both kinds of
     * slot and both flags on shows only web-view slots; with the list flag off and the feed flag
     * on it shows banners. Old views are removed even when the tab ends up hidden.
     */
    fun bindAd(ad: Ad, encodedQuery: String?) {
        val adSlots = ad.adSlots
        mAdDetailsAdTab.removeAllViews()
        if (mAdConfig.isListEnabled() && adSlots.hasWebViewAdSlots()) {
            showWebViewSlots(adSlots.allWebViewAdSlots)
        } else if (mAdConfig.isFeedEnabled() && adSlots.hasBannerAdSlots()) {
            showBannerSlots(adSlots.allBannerAdSlots, createBannerParams(ad, encodedQuery))
        } else {
            mAdDetailsAdTab.visibility = View.GONE
        }
    }

    private fun showWebViewSlots(adSlots: List<AdSlot>) {
        mAdDetailsAdTab.addAdSlots(adSlots)
        mAdDetailsAdTab.visibility = View.VISIBLE
    }

    private fun showBannerSlots(adSlots: List<AdSlot>, model: SponsoredAdModel) {
        mAdDetailsAdTab.addBannerAdSlots(adSlots, model)
        mAdDetailsAdTab.visibility = View.VISIBLE
    }

    private fun createBannerParams(ad: Ad, encodedQuery: String?): SponsoredAdModel =
        SponsoredAdModel(SponsoredAdPlacement.VIP_ADVERTISING_TAB, ad).apply {
            setEncodedQuery(encodedQuery)
        }
}
