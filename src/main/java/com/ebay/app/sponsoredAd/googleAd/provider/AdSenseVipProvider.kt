/*
 * AdSense provider for a single ad's page. The request is built from the ad, a search term and the
 * threshold from the VIP test. It is sent as the factory's alternate request, not the client
 * request.
 */
package com.ebay.app.sponsoredAd.googleAd.provider

import com.ebay.app.abTesting.VipTest
import com.ebay.app.sponsoredAd.googleAd.dfp.AdSenseAd
import com.ebay.app.sponsoredAd.googleAd.dfp.AdSenseRequestBuilder
import com.ebay.app.sponsoredAd.googleAd.dfp.RequestFactory
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

open class AdSenseVipProvider(paramData: SponsoredAdParamData, private val afshVipLoadAbTest: VipTest = VipTest()) : AdSenseProvider(paramData) {

    /**
     * The ad!! relies on isAllowed, which requires a non-null ad.
     */
    override fun createRequest(): AdSenseRequestBuilder {
        return AdSenseRequestBuilder()
            .configureAd(paramData.ad!!, getSearchKeyword(), afshVipLoadAbTest.getVipThreshold())
    }

    override fun createAd(): AdSenseAd {
        return RequestFactory.instance.newAltRequest(paramData, createRequest())
    }

    override val isAllowed: Boolean get() {
        return null != paramData.context && null != paramData.ad
    }

    /**
     * Search term for the request: the encoded DFP query for an empty search, otherwise the search keyword.
     */
    protected fun getSearchKeyword(isEmptySearch: Boolean = paramData.searchKeyword.isEmpty()): String {
        // The parameter can force either branch. By default, an empty searchKeyword selects the
        // encoded DFP query, which falls back to an empty string when the DFP data or its query is
        // null.
        return if (isEmptySearch) {
            paramData.dfpParamData?.encodedQuery ?: ""
        } else {
            paramData.searchKeyword
        }
    }

}
