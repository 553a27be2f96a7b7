/*
 * Routes VIP placements to provider chains: resolveAd matches the placement, calls one of seven
 * open hooks with the same param data, and spreads the result into a SponsoredAdChainLoader. Each
 * hook defaults to a single EmptyAdProvider, so a subclass enables a placement by overriding only
 * its hook. The other placements keep resolving to loaders that hold the empty provider.
 */
package com.ebay.app.sponsoredAd.definitions

import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement.*
import com.ebay.app.sponsoredAd.models.EmptySponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.app.sponsoredAd.providers.EmptyAdProvider
import com.ebay.app.sponsoredAd.providers.SponsoredAdProvider

/**
 * Handles all seven VIP placements. Anything else, including UNDEFINED, resolves to
 * EmptySponsoredAdChainLoader.
 */
open class VipAdDefinition : SponsoredAdDefinition {

    override fun resolveAd(paramData: SponsoredAdParamData): SponsoredAdChainLoader {
        return when (paramData.sponsoredAdPlacement) {
            // Branch order has no effect here because each branch matches a distinct enum
            // constant. The partnership placements come last but are chosen only by exact match.
            VIP_PRECEDING_BOTTOM_TEXT -> SponsoredAdChainLoader(paramData, *vipPrecedingBottomTextProviders(paramData))
            VIP_BOTTOM_TEXT -> SponsoredAdChainLoader(paramData, *vipBottomTextProviders(paramData))
            VIP_BOTTOM_DISPLAY -> SponsoredAdChainLoader(paramData, *vipBottomDisplayProviders(paramData))
            VIP_ADVERTISING_TAB -> SponsoredAdChainLoader(paramData, *vipAdvertisingTabProviders(paramData))
            VIP_GALLERY -> SponsoredAdChainLoader(paramData, *vipGalleryProviders(paramData))
            VIP_PARTNERSHIP_BOTTOM -> SponsoredAdChainLoader(paramData, *vipPartnershipBottomProviders(paramData))
            VIP_PARTNERSHIP_TOP -> SponsoredAdChainLoader(paramData, *vipPartnershipTopProviders(paramData))
            else -> EmptySponsoredAdChainLoader()
        }
    }

    /**
     * Every hook receives paramData unchanged, so an override can read the request before deciding
     * which providers, and how many, to return.
     */
    open fun vipPrecedingBottomTextProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())

    open fun vipBottomTextProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())

    open fun vipBottomDisplayProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())

    open fun vipAdvertisingTabProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())

    open fun vipGalleryProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())

    open fun vipPartnershipBottomProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())

    open fun vipPartnershipTopProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())

}
