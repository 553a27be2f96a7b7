package com.ebay.app.abTesting

import com.ebay.app.sponsoredAd.models.SponsoredAdModel

/**
 * Provides a set of keys for the given DFP parameter data.
 */
interface DfpKeySetProvider {
    fun keysFor(dfpParamData: SponsoredAdModel): Set<String>
}
