/*
 * Holds the overridable sponsored-ad configuration: format, placement and provider switches,
 * per-page limits, the liberty and AdSense configs, page definitions, placeholder lists and test
 * hooks. Each config and definition property is a computed getter, so every read constructs a new
 * object instead of returning a cached one. getInstance() returns the instance held by AppConfig.
 * adTypes and buildListings ask that shared instance's libertyConfig whether liberty runs on
 * search result pages, and choose what they return from the answer.
 */
package com.ebay.app.sponsoredAd.config

import com.ebay.app.abTesting.firebase.FirebaseTestGroup
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.utils.GooglePlayServicesHelper
import com.ebay.app.externalPartner.TreebayPlaceholderManager
import com.ebay.app.externalPartner.config.TreebayConfig
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.sponsoredAd.definitions.CategoryLandingAdDefinition
import com.ebay.app.sponsoredAd.definitions.HomeAdDefinition
import com.ebay.app.sponsoredAd.definitions.SponsoredAdDefinition
import com.ebay.app.sponsoredAd.definitions.SrpAdDefinition
import com.ebay.app.sponsoredAd.definitions.SyiAdDefinition
import com.ebay.app.sponsoredAd.definitions.VipAdDefinition
import com.ebay.app.sponsoredAd.definitions.WatchlistAdDefinition
import com.ebay.app.sponsoredAd.definitions.ZsrpAdDefinition
import com.ebay.app.sponsoredAd.definitions.adInsertion.AdPositionDefinition
import com.ebay.app.sponsoredAd.definitions.placeholders.AdPlaceholderDefinition
import com.ebay.app.sponsoredAd.definitions.placeholders.HomeFeedTextAdPlaceholder
import com.ebay.app.sponsoredAd.definitions.placeholders.NewSrpTextPageAdPlaceholder
import com.ebay.app.sponsoredAd.definitions.placeholders.SponsoredAdConfig
import com.ebay.app.sponsoredAd.definitions.placeholders.TreebayAdPlaceholder

open class SponsoredAdConfig2 {

    // Ad Formats
    private var isBannerEnabled = false
    /**
     * The backing flags are private, so a subclass changes a switch by overriding its open
     * function, as TestSponsoredAdConfig does.
     */
    open fun isBannerEnabled() = isBannerEnabled
    private var isInterstitialEnabled = false
    open fun isInterstitialEnabled() = isInterstitialEnabled
    private var isNativeEnabled = false
    open fun isNativeEnabled() = isNativeEnabled
    private var isVideoEnabled = false
    open fun isVideoEnabled() = isVideoEnabled

    // Ad Placements
    private var isPageEnabled = false
    open fun isPageEnabled() = isPageEnabled
    private var isFeedEnabled = false
    open fun isFeedEnabled() = isFeedEnabled
    private var isListEnabled = false
    open fun isListEnabled() = isListEnabled
    private var isGridEnabled = false
    open fun isGridEnabled() = isGridEnabled
    private var isFooterEnabled = false
    open fun isFooterEnabled() = isFooterEnabled
    private var isHeaderEnabled = false
    open fun isHeaderEnabled() = isHeaderEnabled

    // Ad Providers
    private val isPrebidEnabled = true
    open fun isPrebidEnabled() = isPrebidEnabled
    private var isAdsenseEnabled = false
    open fun isAdsenseEnabled() = isAdsenseEnabled
    private val isDfpEnabled = true
    open fun isDfpEnabled() = isDfpEnabled

    //-ADS PER PAGE
    open val maxAdsPerPage = 5
    open val minAdsPerPage = 10

    //-LIBERTY CONFIG
    open val libertyConfig: DefaultLibertyConfig get() = DefaultLibertyConfig.DisabledLibertyConfig()

    //-ADSENSE_CONFIG
    open val adSenseConfig: AdSenseConfig get() = AdSenseConfig()

    //-DEFINITIONS
    open val srpDefinition: SrpAdDefinition get() = SrpAdDefinition()
    open val zsrpDefinition: SponsoredAdDefinition get() = ZsrpAdDefinition()
    open val vipDefinition: SponsoredAdDefinition get() = VipAdDefinition()
    open val homeDefinition: HomeAdDefinition get() = HomeAdDefinition()
    open val syiDefinition: SponsoredAdDefinition get() = SyiAdDefinition()
    open val watchlistDefinition: SponsoredAdDefinition get() = WatchlistAdDefinition()
    open val categoryLandingDefinition: SponsoredAdDefinition get() = CategoryLandingAdDefinition()

    open val adTypes: List<AdPlaceholderDefinition>
    get() {
        // Reads libertyConfig from the shared instance rather than from this object. With
        // DisabledLibertyConfig, isSrpEnabled() is false, which gives one
        // NewSrpTextPageAdPlaceholder; when liberty SRP is on, the list is empty.
        val definitions = getInstance().libertyConfig
        return when (definitions.isSrpEnabled()) {
            true -> listOf()
            else -> listOf(NewSrpTextPageAdPlaceholder())
        }
    }

    /**
     * When liberty SRP is on, returns liberty's definitions for the search plus a
     * TreebayAdPlaceholder; otherwise returns an empty list. The enabled flag is handed to that
     * placeholder rather than gating the list.
     */
    open fun buildListings(enabled: Boolean,
                           searchParameters: SearchParameters,
                           adSenseConfig: AdSenseConfig,
                           treebayConfig: TreebayConfig,
                           treebayListingProvider: TreebayPlaceholderManager,
                           googlePlayServicesManager: GooglePlayServicesHelper): MutableList<SponsoredAdConfig> {

        val definitions = getInstance().libertyConfig
        val liberty: MutableList<SponsoredAdConfig> = when (definitions.isSrpEnabled()) {
            // apply appends to the list that getDefinitions returned and yields that same list, so
            // the Treebay placeholder comes after the liberty definitions.
            true -> libertyConfig.getDefinitions(searchParameters).apply {
                add(TreebayAdPlaceholder(enabled, treebayListingProvider, treebayConfig))
            }
            else -> mutableListOf()

        }

        return liberty
    }

    /** Ads that take a fixed place in the list rather than a row interval; none by default. */
    open val fixedPositionDefinitions: List<AdPositionDefinition> get() = listOf()

    open fun getEmptyListings(googlePlayServicesManager: GooglePlayServicesHelper): List<SponsoredAdConfig> {
        return mutableListOf()
    }

    open fun getDefaultListings(googlePlayServicesManager: GooglePlayServicesHelper): List<SponsoredAdConfig> {
        return listOf(HomeFeedTextAdPlaceholder(googlePlayServicesManager))
    }

    //-TEST_CONFIG
    open fun getHooks(): SponsoredAdHooks = SponsoredAdHooks()
    /**
     * Together with getHooks, these defaults are inert: hooks that do nothing and an empty
     * test-group array.
     */
    open fun getTestGroups(): Array<FirebaseTestGroup> = arrayOf()

    companion object {
        @JvmStatic
        fun getInstance(): SponsoredAdConfig2 {
            // AdSenseConfig.create and SponsoredAdHooks.getInstance also go through here, so the
            // AppConfig's choice of subclass decides what they return.
            return AppConfig.instanceOf().sponsoredAdConfig
        }
    }
}
