/*
 * Overrides SponsoredAdConfig2 to turn banner ads on and DFP, video and interstitial off. It uses
 * the Google* page definitions, with ListingAdDefinition for zsrpDefinition and
 * HomeFeedAdDefinition for the watchlist. It declares its own private flags because the base
 * fields are private, and only the overridden functions read them.
 */
package com.ebay.app.sponsoredAd.config

import com.ebay.app.sponsoredAd.definitions.GoogleHomeAdDefinition
import com.ebay.app.sponsoredAd.definitions.GoogleSrpAdDefinition
import com.ebay.app.sponsoredAd.definitions.HomeAdDefinition
import com.ebay.app.sponsoredAd.definitions.HomeFeedAdDefinition
import com.ebay.app.sponsoredAd.definitions.ListingAdDefinition
import com.ebay.app.sponsoredAd.definitions.SponsoredAdDefinition
import com.ebay.app.sponsoredAd.definitions.SrpAdDefinition
import com.ebay.app.sponsoredAd.definitions.GoogleVipAdDefinition

class TestSponsoredAdConfig: SponsoredAdConfig2() {

    // Note: Banner by default enabled; others false
    private var isDfpEnabled = false
    private var isVideoEnabled = false
    private val isBannerEnabled = true
    private var isInterstitialEnabled = false

    override fun isDfpEnabled() = isDfpEnabled
    override fun isVideoEnabled() = isVideoEnabled
    override fun isBannerEnabled() = isBannerEnabled
    override fun isInterstitialEnabled() = isInterstitialEnabled

    /**
     * Takes the AdSenseConfig from another package's getInstance() instead of constructing one on
     * each read, as the base getter does.
     */
    override val adSenseConfig: AdSenseConfig
        get() = com.ebay.vivanuncios.mx.AdSenseConfig.getInstance()
    override val vipDefinition: SponsoredAdDefinition
        get() = GoogleVipAdDefinition()
    override val homeDefinition: HomeAdDefinition
        get() = GoogleHomeAdDefinition()
    override val zsrpDefinition: SponsoredAdDefinition
        get() = ListingAdDefinition()
    override val srpDefinition: SrpAdDefinition
        get() = GoogleSrpAdDefinition()
    override val watchlistDefinition: SponsoredAdDefinition
        get() = HomeFeedAdDefinition()
}
