/*
 * Ad request that reports the default AdSense client id from a freshly created AdSenseConfig as
 * its ad unit id and otherwise behaves as AdSenseAd.
 */
package com.ebay.app.sponsoredAd.googleAd.dfp

import com.ebay.app.sponsoredAd.config.AdSenseConfig
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

/**
 * A search request using the default client id
 */
open class ClientRequest(paramData: SponsoredAdParamData, requestBuilder: AdSenseRequestBuilder?) :
    AdSenseAd(paramData, requestBuilder) {

    override fun getAdUnitId(): String? {
        return AdSenseConfig.create().getDefaultClientId()
    }

}
