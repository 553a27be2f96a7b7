/*
 * A shared factory: getInstance returns one stored instance, and createAd builds a new DfpAd on
 * each call.
 */
package com.ebay.app.sponsoredAd.googleAd.dfp

import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

open class DfpAdFactory {

    companion object {

        private var instance = DfpAdFactory()

        fun getInstance(): DfpAdFactory {
            return instance
        }
    }

    open fun createAd(paramData: SponsoredAdParamData): DfpAd {
        return DfpAd(paramData = paramData)
    }
}
