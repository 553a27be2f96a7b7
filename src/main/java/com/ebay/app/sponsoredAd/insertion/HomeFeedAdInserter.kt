/*
 * Prepares the home feed's row-based ad definitions and decides whether they are inserted at all.
 * Definitions start from the config's empty listings, and display and cross-promotion placeholders
 * are then dropped according to the AB test and the cross-promotion config. Insertion itself runs
 * in the base class, and this class turns off the leading ad.
 */
package com.ebay.app.sponsoredAd.insertion

import androidx.annotation.VisibleForTesting
import com.ebay.app.abTesting.HomeFeedAbTest
import com.ebay.app.common.config.MoveXPromoConfig
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.GooglePlayServicesHelper
import com.ebay.app.home.layouts.HomeScreenConfig
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2
import com.ebay.app.sponsoredAd.definitions.placeholders.HomeFeedDisplayAdPlaceholder
import com.ebay.app.sponsoredAd.definitions.placeholders.HomeFeedXPromoAdPlaceholder
import com.ebay.app.sponsoredAd.definitions.adInsertion.RowBasedAdPositionDefinition

/**
 * SponsoredAdInserter for the Home Feed
 */
open class HomeFeedAdInserter @VisibleForTesting constructor(
    private val homeFeedAbTest: HomeFeedAbTest = HomeFeedAbTest(),
    private val homeScreenConfig: HomeScreenConfig = HomeScreenConfig.getCurrentConfig(),
    private val googlePlayServicesManager: GooglePlayServicesHelper = GooglePlayServicesHelper.getInstance(),
    private val adConfig: SponsoredAdConfig2 = SponsoredAdConfig2.getInstance(),
    private val carsCrossPromotionConfig: MoveXPromoConfig = MoveXPromoConfig.getSharedInstance()
) : SponsoredAdInserter(false) {

    /**
     * The base class keeps the setter of definitions private, so the list is cleared and refilled
     * in place. positionDefinitions is never set on this path, so getAdAt finds no fixed-position
     * ad.
     */
    override fun refreshDefinitions(searchParameters: SearchParameters) {
        definitions.clear()
        definitions.addAll(adConfig.getEmptyListings(googlePlayServicesManager))
        removeFilteredDefinitions()
    }

    override fun shouldInsertAds(): Boolean =
        homeScreenConfig.isCollapsible() && isHomeFeedAbEnabled()

    private fun isHomeFeedAbEnabled(): Boolean = homeFeedAbTest.isVariantTwo()

    /**
     * Returns the definition to drop, or null to keep it. A display placeholder is dropped when
     * isVariantTwo is false, and a cross-promotion placeholder is dropped when
     * shouldShowOnHomeScreen is false.
     */
    private fun filterDefinition(definition: RowBasedAdPositionDefinition): RowBasedAdPositionDefinition? {
        // Returns the definition when it has to be removed.
        // Google Display Ads are removed while the Home Feed AB test is not enabled.
        val shouldShowGoogleDisplayAd =
            definition is HomeFeedDisplayAdPlaceholder && !homeFeedAbTest.isVariantTwo()
        // Only show Home Feed xPromo ad if set in Config.
        val shouldShowXPromoAd =
            definition is HomeFeedXPromoAdPlaceholder && !carsCrossPromotionConfig.shouldShowOnHomeScreen()
        return if (shouldShowGoogleDisplayAd || shouldShowXPromoAd) definition else null
    }

    private fun removeFilteredDefinitions() {
        // The entries are collected first and removed afterwards, so definitions is not changed
        // while it is being iterated. Each collected entry removes one matching entry.
        val listingsToRemove: List<RowBasedAdPositionDefinition> = definitions.mapNotNull { filterDefinition(it) }
        listingsToRemove.forEach { definitions.remove(it) }
    }

    /**
     * Always false, so insertAds never calls insertDefinitionAds with -1 and no ad precedes the
     * first organic ad.
     */
    override fun shouldInsertLeadingAd(adList: MutableList<Ad>, position: Int): Boolean {
        return false
    }
}
