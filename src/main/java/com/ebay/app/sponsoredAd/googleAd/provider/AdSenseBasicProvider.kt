/*
 * AdSense provider that builds a plain search request from the application context and the search
 * parameters.
 */
package com.ebay.app.sponsoredAd.googleAd.provider

import com.ebay.app.sponsoredAd.googleAd.dfp.AdSenseRequestBuilder
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

open class AdSenseBasicProvider (paramData: SponsoredAdParamData) : AdSenseProvider(paramData) {
    /**
     * The !! holds only after isAllowed has been checked. Null search parameters throw here.
     */
    override fun createRequest(): AdSenseRequestBuilder {
        return AdSenseRequestBuilder()
            .configureSearch(paramData.applicationContext, paramData.searchParameters!!)
    }

    override val isAllowed: Boolean get() {
        return null != paramData.context && null != paramData.searchParameters
    }
}
