package com.ebay.app.sponsoredAd.definitions

import com.ebay.app.sponsoredAd.models.SponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

/**
 * Defines a way to resolve an ad given provider parameters
 */
interface SponsoredAdDefinition {
    /**
     * The return type is non-null. A placement that an implementation does not handle gets
     * EmptySponsoredAdChainLoader rather than null or an exception.
     */
    fun resolveAd(paramData: SponsoredAdParamData): SponsoredAdChainLoader
}
