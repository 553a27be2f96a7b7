/*
 * Builds the home feed definitions for native AFS from the config's default listings and drops
 * text ad placeholders unless native AFS is enabled. Ads are inserted only on a collapsible home
 * screen where the native ad AB variant is shown, and no leading ad is placed.
 */
package com.ebay.app.sponsoredAd.insertion

import androidx.annotation.VisibleForTesting
import com.ebay.app.abTesting.HomeFeedAbTest
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.GooglePlayServicesHelper
import com.ebay.app.home.layouts.HomeScreenConfig
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2
import com.ebay.app.sponsoredAd.config.SponsoredAdHooks
import com.ebay.app.sponsoredAd.definitions.placeholders.HomeFeedTextAdPlaceholder
import com.ebay.app.sponsoredAd.definitions.adInsertion.RowBasedAdPositionDefinition

/**
 * SponsoredAdInserter specific for Native AFS Home Feed Ad. Text ad definitions
 * are removed while Native AFS is not enabled.
 * */
class NativeAfsAdInserter @VisibleForTesting constructor(
    private val homeFeedAbTest: HomeFeedAbTest = HomeFeedAbTest(),
    private val homeScreenConfig: HomeScreenConfig = HomeScreenConfig.getCurrentConfig(),
    private val googlePlayServicesManager: GooglePlayServicesHelper = GooglePlayServicesHelper.getInstance(),
    private val adConfig: SponsoredAdConfig2 = SponsoredAdConfig2.getInstance(),
    private val nativeAfsConfig: SponsoredAdHooks = adConfig.getHooks()
) : SponsoredAdInserter(false) {

    /**
     * definitions has a private setter in the base class, so it is refilled in place. Inside with,
     * removeFilteredDefinitions still resolves to this class's method.
     */
    override fun refreshDefinitions(searchParameters: SearchParameters) {
        with(definitions) {
            clear()
            addAll(adConfig.getDefaultListings(googlePlayServicesManager))
            removeFilteredDefinitions()
        }
    }

    override fun shouldInsertAds(): Boolean =
        homeScreenConfig.isCollapsible() && isHomeFeedAbEnabled()

    private fun isHomeFeedAbEnabled(): Boolean = homeFeedAbTest.isNativeAdShown()

    /**
     * Stricter than isHomeFeedAbEnabled because it also needs the hooks to report active. Through
     * setAds, where shouldInsertAds has already passed, text placeholders are removed only when
     * isActive is false.
     */
    private fun isNativeAfsEnabled(): Boolean =
        (homeFeedAbTest.isNativeAdShown() && nativeAfsConfig.isActive())

    private fun filterDefinition(definition: RowBasedAdPositionDefinition): RowBasedAdPositionDefinition? =
        // remove text ad definitions while Native AFS is not enabled
        definition.takeIf { it is HomeFeedTextAdPlaceholder && !isNativeAfsEnabled() }

    private fun removeFilteredDefinitions() {
        definitions.run {
            mapNotNull { filterDefinition(it) }.forEach { remove(it) }
        }
    }

    /**
     * Always false, so the first ad can appear only after the first organic ad.
     */
    override fun shouldInsertLeadingAd(adList: MutableList<Ad>, position: Int): Boolean {
        return false
    }
}
