/*
 * Creates AdSenseAd requests for the default or the vip client id through one shared instance; its
 * methods are open so they can be overridden.
 */
package com.ebay.app.sponsoredAd.googleAd.dfp

import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

open class RequestFactory{
    companion object {
        @JvmStatic
        val instance = RequestFactory()
    }

    /**
     * Returns a new request on each call and passes the builder through as given, null included.
     */
    open fun newClientRequest(paramData: SponsoredAdParamData, requestBuilder: AdSenseRequestBuilder?): AdSenseAd {
        return ClientRequest(paramData, requestBuilder)
    }

    open fun newAltRequest(paramData: SponsoredAdParamData, requestBuilder: AdSenseRequestBuilder?): AdSenseAd {
        return AltClientRequest(paramData, requestBuilder)
    }

}
