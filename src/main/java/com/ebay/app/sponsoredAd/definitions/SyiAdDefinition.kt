/*
 * Resolves the single SYI placement: resolveAd sends SYI_POST_SUCCESS_BOTTOM through the
 * overridable syiPostSuccessBottomProviders hook into a SponsoredAdChainLoader.
 */
package com.ebay.app.sponsoredAd.definitions

import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement.*
import com.ebay.app.sponsoredAd.models.EmptySponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.app.sponsoredAd.providers.EmptyAdProvider
import com.ebay.app.sponsoredAd.providers.SponsoredAdProvider

/**
 * Only SYI_POST_SUCCESS_BOTTOM resolves to a chain loader. Every other placement gets
 * EmptySponsoredAdChainLoader.
 */
open class SyiAdDefinition : SponsoredAdDefinition {

    override fun resolveAd(paramData: SponsoredAdParamData): SponsoredAdChainLoader {
        return when (paramData.sponsoredAdPlacement) {
            SYI_POST_SUCCESS_BOTTOM -> SponsoredAdChainLoader(paramData, *syiPostSuccessBottomProviders(paramData))
            else -> EmptySponsoredAdChainLoader()
        }
    }


    /**
     * With no override, the placement still gets a SponsoredAdChainLoader, and its only provider
     * is EmptyAdProvider.
     */
    open fun syiPostSuccessBottomProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(EmptyAdProvider())
}
