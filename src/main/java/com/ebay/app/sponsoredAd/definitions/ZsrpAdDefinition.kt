/*
 * Resolves the ZSRP placements: resolveAd matches ZSRP_TOP, ZSRP_DISPLAY or ZSRP_TEXT, calls the
 * matching open hook and spreads the returned providers into a new SponsoredAdChainLoader. Unlike
 * SrpAdDefinition, it has no initialize step and resets no counters.
 */
package com.ebay.app.sponsoredAd.definitions

import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement.*
import com.ebay.app.sponsoredAd.models.EmptySponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.app.sponsoredAd.providers.EmptyAdProvider
import com.ebay.app.sponsoredAd.providers.SponsoredAdProvider

/**
 * Resolves the ZSRP top, display and text placements. Other placements, including the SRP ones,
 * fall to EmptySponsoredAdChainLoader.
 */
open class ZsrpAdDefinition : SponsoredAdDefinition {

    override fun resolveAd(paramData: SponsoredAdParamData): SponsoredAdChainLoader {
        return when (paramData.sponsoredAdPlacement) {
            // Each call builds a new loader and new providers, and nothing is cached between
            // resolveAd calls. So repeated requests for ZSRP_TOP yield separate loaders.
            ZSRP_TOP -> SponsoredAdChainLoader(paramData, *zsrpTopProviders(paramData))
            ZSRP_DISPLAY -> SponsoredAdChainLoader(paramData, *zsrpDisplayProviders(paramData))
            ZSRP_TEXT -> SponsoredAdChainLoader(paramData, *zsrpTextProviders(paramData))
            else -> EmptySponsoredAdChainLoader()
        }
    }

    open fun zsrpTopProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())

    open fun zsrpDisplayProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())

    open fun zsrpTextProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())
}
