package com.ebay.app.sponsoredAd.googleAd.dfp

import com.ebay.app.sponsoredAd.config.AdSenseConfig
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

/**
 * A search request using the vip AdSense client id
 */
open class AltClientRequest(paramData: SponsoredAdParamData, requestBuilder: AdSenseRequestBuilder?) :
    AdSenseAd(paramData, requestBuilder) {

    override fun getAdUnitId(): String? {
        return AdSenseConfig.create().getVipClientId()
    }

}
