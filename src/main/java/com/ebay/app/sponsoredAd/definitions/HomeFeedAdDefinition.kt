/*
 * Answers WatchlistAdDefinition's inline-bottom and sticky-bottom requests for the home feed with
 * one plain DfpProvider each, built from paramData.
 */
package com.ebay.app.sponsoredAd.definitions

import com.ebay.app.sponsoredAd.googleAd.provider.DfpProvider
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.app.sponsoredAd.providers.SponsoredAdProvider

class HomeFeedAdDefinition : WatchlistAdDefinition() {

    /**
     * A new DfpProvider is created per call, so the inline and sticky slots never share an
     * instance.
     */
    override fun watchlistInlineBottomProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> {
        return arrayOf<SponsoredAdProvider>(DfpProvider(paramData))
    }

    override fun watchlistStickyBottomProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> {
        return arrayOf<SponsoredAdProvider>(DfpProvider(paramData))
    }
}
