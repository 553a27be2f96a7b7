/*
 * Maps a request's placement to a chain loader for the category landing page: resolveAd switches
 * on the placement and, for each of its three placements, asks the matching open hook for a
 * provider array. Subclasses change which providers serve a placement by overriding that hook. The
 * base hooks each return a single EmptyAdProvider.
 */
package com.ebay.app.sponsoredAd.definitions

import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement.*
import com.ebay.app.sponsoredAd.models.EmptySponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.app.sponsoredAd.providers.EmptyAdProvider
import com.ebay.app.sponsoredAd.providers.SponsoredAdProvider

/**
 * Resolves the three category landing placements. CATEGORY_LANDING_MOVE_X_PROMO and every other
 * placement fall to EmptySponsoredAdChainLoader.
 */
open class CategoryLandingAdDefinition : SponsoredAdDefinition {
    override fun resolveAd(paramData: SponsoredAdParamData): SponsoredAdChainLoader {
        return when (paramData.sponsoredAdPlacement) {
            // The spread operator passes the hook's array to the loader as its vararg providers,
            // in array order. With the one-element default, the loader holds just EmptyAdProvider.
            CATEGORY_LANDING_DISPLAY -> SponsoredAdChainLoader(paramData, *categoryLandingDisplayProviders(paramData))
            CATEGORY_LANDING_PARTNERSHIP_TOP -> SponsoredAdChainLoader(paramData, *categoryLandingPartnershipTopProviders(paramData))
            CATEGORY_LANDING_PARTNERSHIP_BOTTOM -> SponsoredAdChainLoader(paramData, *categoryLandingPartnershipBottomProviders(paramData))
            else -> EmptySponsoredAdChainLoader()
        }
    }

    open fun categoryLandingDisplayProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())

    open fun categoryLandingPartnershipTopProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())

    open fun categoryLandingPartnershipBottomProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())
}
