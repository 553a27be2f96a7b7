/*
 * Resolves the home page placements to chain loaders: resolveAd reads the placement from the param
 * data, picks one of five open hooks, and spreads the provider array it returns into a new
 * SponsoredAdChainLoader. Subclasses such as GoogleHomeAdDefinition override single hooks to
 * supply real providers. The remaining hooks keep the one-element EmptyAdProvider default.
 */
package com.ebay.app.sponsoredAd.definitions

import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement.*
import com.ebay.app.sponsoredAd.models.EmptySponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.app.sponsoredAd.providers.EmptyAdProvider
import com.ebay.app.sponsoredAd.providers.SponsoredAdProvider

/**
 * Handles the four home placements plus HOME_MOVE_X_PROMO. Every other placement resolves to
 * EmptySponsoredAdChainLoader.
 */
open class HomeAdDefinition: SponsoredAdDefinition {
    override fun resolveAd(paramData: SponsoredAdParamData): SponsoredAdChainLoader {
        return when (paramData.sponsoredAdPlacement) {
            // The same paramData goes to both the hook and the loader, so providers and loader
            // work from one request. A placement whose hook is not overridden still gets a
            // SponsoredAdChainLoader, not EmptySponsoredAdChainLoader.
            HOME_ABOVE_THE_FOLD -> SponsoredAdChainLoader(paramData, *homeAboveTheFoldProviders(paramData))
            HOME_BELOW_THE_FOLD -> SponsoredAdChainLoader(paramData, *homeBelowTheFoldProviders(paramData))
            HOME_FEED_DISPLAY -> SponsoredAdChainLoader(paramData, *homeFeedDisplayProviders(paramData))
            HOME_FEED_TEXT -> SponsoredAdChainLoader(paramData, *homeFeedTextProviders(paramData))
            HOME_MOVE_X_PROMO -> SponsoredAdChainLoader(paramData, *homeMoveXPromoProviders(paramData))
            else -> EmptySponsoredAdChainLoader()
        }
    }

    open fun homeAboveTheFoldProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())

    open fun homeBelowTheFoldProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())

    open fun homeFeedDisplayProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())

    open fun homeFeedTextProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())

    open fun homeMoveXPromoProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())
}
