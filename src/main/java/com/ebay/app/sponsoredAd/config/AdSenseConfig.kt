/*
 * Supplies AdSense sponsored-ad settings and builds channel query strings. Page flags and limits
 * are fixed defaults that subclasses replace by overriding the open members. Client ids and
 * category exclusions come from the Firebase remote config held in firebaseConfig. Each build
 * method turns a search or an ad into a SponsoredAdContext through SponsoredAdContextFactory, adds
 * A/B-test channel ids as keywords in SponsoredAdKeyBuilder, and returns that builder's query
 * string.
 */
package com.ebay.app.sponsoredAd.config

import com.ebay.app.abTesting.DominantCategoryAbTest
import com.ebay.app.abTesting.InfiniteScrollTest
import com.ebay.app.abTesting.VipTest
import com.ebay.app.abTesting.firebase.FirebaseConfigWrapper
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.sponsoredAd.googleAd.utils.SponsoredAdKeyBuilder
import com.ebay.app.sponsoredAd.models.SponsoredAdContext
import com.ebay.app.sponsoredAd.models.SponsoredAdContextFactory
import com.ebay.app.sponsoredAd.models.SponsoredAdTrackingPage

open class AdSenseConfig {

    //firebase config
    open val firebaseConfig: FirebaseConfigWrapper = FirebaseRemoteConfigManager.getConfig()!!

    private val isAdsEnabled = true
    private var isSrpEnabled = false

    open fun isSrpEnabled() = isSrpEnabled
    open fun isAdsEnabled() = isAdsEnabled

    open val clientId = ""
    open val maxSlots = 1
    open val categoryChannels = emptyMap<String, String>()
    private val isChannelEnabled = true
    private val maxLines = 3
    private val minSlots = 1
    open val exclusions = mutableListOf<String>()

    private var isBrowseEnabled = false
    private var isVipEnabled = false
    private var isHomeEnabled = false
    private var isCategoryEnabled = false
    private var isSearchEnabled = false

    open fun isBrowseEnabled() = isBrowseEnabled
    open fun isVipEnabled() = isVipEnabled
    open fun isHomeEnabled() = isHomeEnabled
    open fun isCategoryEnabled() = isCategoryEnabled
    open fun isSearchEnabled() = isSearchEnabled

    /**
     * Yields null when the context has no l1Location or when categoryChannels has no entry for it.
     * With the empty default map, that is every case.
     */
    open fun resolveChannel(sponsoredAdContext: SponsoredAdContext): String? {
        return sponsoredAdContext.l1Location?.let { categoryChannels[it] }
    }

    open fun getDefaultClientId(): String = firebaseConfig.getString("", getDefaultValue())
    private val channelIdDefault = ""

    /**
     * Falls back to getDefaultValue(), so a subclass that overrides that method also changes this
     * fallback.
     */
    open fun getVipClientId(): String = firebaseConfig.getString("sAdSenseClientIdVip", getDefaultValue())
    private val channelIdVip = ""

    open fun getContextKey(sponsoredAdContext: SponsoredAdContext): String? {
        return sponsoredAdContext.l1Category
    }

    open fun getContextValue(sponsoredAdContext: SponsoredAdContext): String? {
        return sponsoredAdContext.l2Category
    }

    open fun getContextLabel(sponsoredAdContext: SponsoredAdContext): String? {
        return sponsoredAdContext.l1Category
    }

    open fun getContextTitle(sponsoredAdContext: SponsoredAdContext): String? {
        return sponsoredAdContext.l2Category
    }

    /**
     * Goes through getContextKey, so overriding getContextKey also changes the alias unless this
     * method is overridden too.
     */
    open fun getContextKeyAlias(sponsoredAdContext: SponsoredAdContext): String? {
        return getContextKey(sponsoredAdContext)
    }

    open fun getDefaultValue(): String {
        return ""
    }

    fun buildSearchChannel(searchParameters: SearchParameters): String {
        val sponsoredAdContext = SponsoredAdContextFactory().createContextForSearch(searchParameters)
        return SponsoredAdKeyBuilder(sponsoredAdContext).buildQueryString()
    }

    fun buildAdChannel(ad: Ad): String {
        val sponsoredAdContext = SponsoredAdContextFactory().createContextForAd(ad)
        val vipTest = VipTest()
        val homePageAdCatTest = DominantCategoryAbTest()
        // Both test objects are created anew on each call. Only this builder passes "-vip" along
        // with the dominant-category channel id.
        return SponsoredAdKeyBuilder(sponsoredAdContext)
                .addKeyword(vipTest.getAdSenseChannelId())
                .addKeyword(homePageAdCatTest.getAdSenseChannelId(), "-vip")
                .buildQueryString()
    }

    fun buildSearchChannelForPage(adRequestedNumber: Int, searchParameters: SearchParameters): String {
        val keyword = searchParameters.keyword
        // An empty keyword means a category browse, so it is tracked as BROWSE_RESULT_LIST. A
        // keyword such as bike gives SEARCH_RESULT_LIST instead.
        val location = if (keyword.isEmpty()) SponsoredAdTrackingPage.BROWSE_RESULT_LIST else SponsoredAdTrackingPage.SEARCH_RESULT_LIST
        val sponsoredAdContext = SponsoredAdContextFactory().createContext(adRequestedNumber, searchParameters, location)
        // The scroll test gets the category here and the search term in the chain below, both
        // before its channel id is read.
        val scrollTest = InfiniteScrollTest.setCategoryId(searchParameters.categoryId)
        val homePageAdCatTest = DominantCategoryAbTest()
        return SponsoredAdKeyBuilder(sponsoredAdContext)
            .addKeyword(scrollTest.setSearchTerm(searchParameters.keyword).getAdSenseChannelId())
            .addKeyword(homePageAdCatTest.getAdSenseChannelId())
            .buildQueryString()
    }

    /**
     * Chooses the remote key by page and returns the wrapper's set for it. For example, isBrowse =
     * true reads csvAFSHBrowseCategoryExclusions.
     */
    fun getAfshCategoryExclusions(isBrowse: Boolean): Set<String?> {
        val afshCategoryExclusionsCsv = if (isBrowse) "csvAFSHBrowseCategoryExclusions" else "csvAFSHSearchCategoryExclusions"
        return firebaseConfig.getStringCsvAsSet(afshCategoryExclusionsCsv)
    }

    companion object {
        fun create(): AdSenseConfig {
            // Because adSenseConfig is a getter, the base SponsoredAdConfig2 returns a new
            // AdSenseConfig on every create() call.
            return SponsoredAdConfig2.getInstance().adSenseConfig
        }
    }
}
