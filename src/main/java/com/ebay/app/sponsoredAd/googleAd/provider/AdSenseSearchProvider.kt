/*
 * AdSense provider for search results. On construction it adds category exclusions to the keyword
 * set, chosen by whether the query is empty, and marks itself loaded when infinite scroll is
 * enabled. Each request advances the shared row and page counters.
 */
package com.ebay.app.sponsoredAd.googleAd.provider

import com.ebay.app.abTesting.InfiniteScrollTest
import com.ebay.app.sponsoredAd.config.AdSenseConfig
import com.ebay.app.sponsoredAd.googleAd.dfp.AdSenseRequestBuilder
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

/**
 * Adsense provider used for search results.
 */
class AdSenseSearchProvider(paramData: SponsoredAdParamData) : AdSenseProvider(paramData) {

    init {
        val query = paramData.dfpParamData?.encodedQuery
        // A missing dfpParamData or encoded query also counts as an empty search.
        val isEmptySearch = query.isNullOrEmpty()

        keywords.addAll(AdSenseConfig.create().getAfshCategoryExclusions(isEmptySearch).filterNotNull())
        setLoaded(InfiniteScrollTest.applySearchParams(paramData).isInfiniteScrollEnabled)
    }

    override fun createRequest(): AdSenseRequestBuilder {
        return AdSenseRequestBuilder()
            .configureSearch(paramData.applicationContext, paramData.searchParameters!!, row = adIndex.nextId(), adPage = adPage.nextId())
    }
}
