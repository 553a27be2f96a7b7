package com.ebay.app.abTesting

import com.ebay.app.sponsoredAd.models.SponsoredAdModel

interface DfpTrackingAbTest {
    val ptg: String

    /**
     * If true, the ptg value for this ab test will be included as part of the adTracking dfp key.
     */
    fun usePtgValue(dfpParamData: SponsoredAdModel): Boolean
}
