package com.ebay.app.sponsoredAd.insertion

import androidx.annotation.VisibleForTesting
import com.ebay.app.common.models.AdInterface
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.GooglePlayServicesHelper
import com.ebay.app.externalPartner.TreebayPlaceholderManager
import com.ebay.app.externalPartner.config.TreebayConfig
import com.ebay.app.search.cache.AdListProvider
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.search.models.SearchParametersFactory
import com.ebay.app.sponsoredAd.config.AdSenseConfig
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2
import com.ebay.app.sponsoredAd.definitions.adInsertion.AdPositionDefinition
import com.ebay.app.sponsoredAd.definitions.adInsertion.RowBasedAdPositionDefinition
import com.ebay.app.sponsoredAd.models.SponsoredAdPlaceholder

/**
 * Rebuilds its definitions from the current search before each insertion, then weaves sponsored
 * placeholders in after organic ads. Subclasses change when ads are inserted, where the
 * definitions come from, and whether a leading ad is allowed.
 */
open class SponsoredAdInserter(
    private val enabled: Boolean,
    private val adConfig: SponsoredAdConfig2,
    private val adSenseConfig: AdSenseConfig,
    private val treebayConfig: TreebayConfig,
    private val googlePlayServicesManager: GooglePlayServicesHelper,
    private val treebayListingProvider: TreebayPlaceholderManager
) : AdListProvider {

    constructor(enabled: Boolean) : this(
        enabled,
        SponsoredAdConfig2.getInstance(),
        AdSenseConfig.create(),
        TreebayConfig(),
        GooglePlayServicesHelper.getInstance(),
        TreebayPlaceholderManager.getInstance()
    )

    var definitions: MutableList<RowBasedAdPositionDefinition> = mutableListOf()
        private set
    private var positionDefinitions: List<AdPositionDefinition> = mutableListOf()

    @VisibleForTesting
    open fun refreshDefinitions(searchParameters: SearchParameters) {
        positionDefinitions = adConfig.fixedPositionDefinitions
        // The definitions are replaced on every refresh, so nothing from an earlier search carries
        // over into the next insertion.
        definitions = adConfig.buildListings(enabled, searchParameters, adSenseConfig, treebayConfig, treebayListingProvider, googlePlayServicesManager) as MutableList<RowBasedAdPositionDefinition>
    }

    protected open fun shouldInsertAds(): Boolean {
        return true
    }

    override fun setAds(ads: List<Ad>, searchParameters: SearchParameters?, adIndex: Int) {
        if (!shouldInsertAds()) {
            return
        }
        // This must run before insertAds, which reads definitions and never rebuilds them. A
        // missing search counts as the empty search.
        refreshDefinitions(searchParameters ?: SearchParametersFactory.getInstance().emptySearchParameters)
        // The caller hands over its own mutable copy, which is rewritten in place.
        insertAds(ads as MutableList<Ad>, adIndex)
    }

    /**
     * Retrieve a sponsored ad that should be injected on a specific position.
     * @param position the view position to insert the ad
     * @return an Ad object that may be injected on the specified position. NULL if the indicated position will not contain an ad.
     */
    override fun getAdAt(position: Int): Ad? = positionDefinitions.firstOrNull { it.isEnabled && it.position == position }?.createAd()

    /**
     * Inject ads into the specified adList
     * @param adList A copy of the current ad list, where the new ad list with inserted sponsored ads will be stored. This will be cleared.
     * @param position The position to treat as first in the ad list
     */
    protected open fun insertAds(adList: MutableList<Ad>, position: Int) {
        var adPosition = position
        val newAdList = mutableListOf<Ad>()
        // A slot of -1 lets a definition with position 0 match before the first organic ad. The
        // returned position is ignored, so a leading ad never moves the row count.
        if(shouldInsertLeadingAd(adList, adPosition)) {
            insertDefinitionAds(newAdList, -1)
        }
        for ((i, ad) in adList.withIndex()) {
            // For each organic ad, see if we should place an inline ad after it.
            // Ads are only placed where the next ad is organic or the list ends.
            val nextAd = adList.getOrNull(i + 1)
            newAdList.add(ad)
            if (ad.isOrganicAd()) {
                if (nextAd == null || nextAd.isOrganicAd()) {
                    adPosition = insertDefinitionAds(newAdList, adPosition)
                }
                // Only organic ads advance the row count. Non-organic items already in adList keep
                // their places but never shift where the next sponsored ad lands.
                adPosition += 1
            }
        }
        // The result goes back into the caller's list in place, because setAds returns nothing.
        adList.clear()
        adList.addAll(newAdList)
    }

    protected open fun shouldInsertLeadingAd(adList: MutableList<Ad>, position: Int) : Boolean{
        return adList.isNotEmpty() && position == 0 && adList[0] !is SponsoredAdPlaceholder
    }

    /**
     * Check whether the provided definition is applicable on the specified position.
     * @param definition The definition to check.
     * @param position the position to apply it at.
     * @return true if this definition can be inserted at the specified position.
     */
    protected fun isPositionMatch(definition: RowBasedAdPositionDefinition, position: Int): Boolean {
        // A limit of -1 means a single slot: position 3 matches only row 2. Otherwise the slot
        // repeats every limit rows from that row: position 3 with limit 5 matches rows 2, 7, 12
        // and so on. A limit of 0 would throw ArithmeticException from %.
        return if (definition.limit == -1) {
            position == definition.position - 1
        } else {
            position >= definition.position - 1 && (position - (definition.position - 1)) % definition.limit == 0
        }
    }

    /**
     * Finds the first definition whose ad comes from the given provider and is applicable to the list,
     * and adds its ad to the list.
     * @param adList ad list of current results
     * @return The ad that was added. If this is NULL, then no ad was added.
     */
    override fun selectAd(ads: List<Ad>, adProvider: AdInterface.AdProvider): Ad? {
        val adList = ads as MutableList<Ad>
        return definitions.find{it.createAd()?.getAdProvider() == adProvider && it.isApplicable(adList) }?.let {
                // Only the first definition that has the wanted provider and passes isApplicable
                // contributes. The ad appended to adList is the one returned.
                val addedAd: Ad = it.createAd()
                adList.add(addedAd)
                addedAd
            }
    }

    /**
     * Inserts the ad of the first definition matching the position into the given list.
     * @param newAdList The list to insert our ads into.
     * @param position The position to check.
     * @return The position to use next, advanced by one if the inserted ad counts toward the position.
     */
    @VisibleForTesting
    open fun insertDefinitionAds(newAdList: MutableList<Ad>, position: Int): Int {
        // The order of definitions decides priority. At most one ad goes into each slot, taken
        // from the first definition that produces one.
        for (d in definitions) {
            val ad: Ad = getAdForDefinition(d, position) ?: continue
            newAdList.add(ad)
            return if (d.countsTowardPosition()) {
                position + 1
            } else {
                position
            }
        }
        return position
    }

    /**
     * Checks if the placeholder ads should be applied at the given position, for the given definition.
     */
    @VisibleForTesting
    open fun getAdForDefinition(definition: RowBasedAdPositionDefinition, position: Int): Ad? {
        // A disabled definition never yields an ad, even when its position matches.
        return if (definition.isEnabled && isPositionMatch(definition, position)) {
            definition.createAd()
        } else {
            null
        }
    }
}
