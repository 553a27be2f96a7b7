/*
 * Picks the provider chain for search results placements: resolveAd switches on the placement,
 * calls the matching open hook, and wraps the returned providers in a SponsoredAdChainLoader.
 * initialize resets three counters and is separate from resolution, so a caller that wants
 * counting to restart must call it before resolving. GoogleSrpAdDefinition overrides three of the
 * hooks.
 */
package com.ebay.app.sponsoredAd.definitions

import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement.*
import com.ebay.app.sponsoredAd.googleAd.utils.AdIdCounter
import com.ebay.app.sponsoredAd.googleAd.utils.IdSequence
import com.ebay.app.sponsoredAd.insertion.AdPositionCounter
import com.ebay.app.sponsoredAd.models.EmptySponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.app.sponsoredAd.providers.EmptyAdProvider
import com.ebay.app.sponsoredAd.providers.SponsoredAdProvider

/**
 * Covers five SRP placements. SRP_DISPLAY_TOP and SRP_DISPLAY_BOTTOM have no branch, so, like any
 * non-SRP placement, they resolve to EmptySponsoredAdChainLoader.
 */
open class SrpAdDefinition : SponsoredAdDefinition {

    /**
     * Neither this method nor the hooks touch the counters that initialize resets. They only build
     * the loader and its providers.
     */
    public override fun resolveAd(paramData: SponsoredAdParamData): SponsoredAdChainLoader {
        return when (paramData.sponsoredAdPlacement) {
            SRP_TOP -> SponsoredAdChainLoader(paramData, *srpTopProviders(paramData))
            SRP_INLINE_BOTTOM -> SponsoredAdChainLoader(paramData, *srpInlineBottomProviders(paramData))
            SRP_TEXT -> SponsoredAdChainLoader(paramData, *srpTextProviders(paramData))
            SRP_DISPLAY -> SponsoredAdChainLoader(paramData, *srpDisplayProviders(paramData))
            SRP_STICKY_BOTTOM -> SponsoredAdChainLoader(paramData, *srpStickyBottomProviders(paramData))
            else -> EmptySponsoredAdChainLoader()
        }
    }

    // Resets the ad position and id counters
    open fun initialize() {
        // These resets are called on the types, not on this instance, so their effect is not
        // scoped to this definition.
        AdPositionCounter.reset()
        AdIdCounter.reset()
        IdSequence.reset()
    }

    /**
     * Each hook builds a new array holding a new provider on every call, so no provider is reused
     * across resolveAd calls.
     */
    open fun srpTopProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())
    open fun srpInlineBottomProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())
    open fun srpTextProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())
    open fun srpDisplayProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())
    open fun srpStickyBottomProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())
}
