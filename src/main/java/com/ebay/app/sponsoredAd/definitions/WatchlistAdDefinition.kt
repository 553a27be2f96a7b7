/*
 * Resolves the two watchlist placements: resolveAd picks the inline bottom or sticky bottom hook
 * and wraps the providers it returns in a SponsoredAdChainLoader built with the same param data.
 */
package com.ebay.app.sponsoredAd.definitions

import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement.*
import com.ebay.app.sponsoredAd.models.EmptySponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.app.sponsoredAd.providers.EmptyAdProvider
import com.ebay.app.sponsoredAd.providers.SponsoredAdProvider

/**
 * Inline bottom and sticky bottom are the only watchlist placements resolved here. Any other
 * placement resolves to EmptySponsoredAdChainLoader.
 */
open class WatchlistAdDefinition : SponsoredAdDefinition {

    override fun resolveAd(paramData: SponsoredAdParamData): SponsoredAdChainLoader {
        return when (paramData.sponsoredAdPlacement) {
            WATCHLIST_INLINE_BOTTOM -> SponsoredAdChainLoader(paramData, *watchlistInlineBottomProviders(paramData))
            WATCHLIST_STICKY_BOTTOM -> SponsoredAdChainLoader(paramData, *watchlistStickyBottomProviders(paramData))
            else -> EmptySponsoredAdChainLoader()
        }
    }

    /**
     * An override may return several providers, and the loader receives them in array order
     * through the spread in resolveAd. An empty array would pass no providers at all.
     */
    open fun watchlistInlineBottomProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())

    open fun watchlistStickyBottomProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())

}
