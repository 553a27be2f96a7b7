package com.ebay.app.sponsoredAd.googleAd.provider

import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

/**
 * DFP provider that only needs a context and DFP parameters to be allowed.
 */
class DfpTargetedProvider(paramData: SponsoredAdParamData) : DfpProvider(paramData) {

    /**
     * Unlike DfpProvider, list position and count at position are not required.
     */
    override val isAllowed: Boolean get() {
        return null != paramData.context && null != paramData.dfpParamData
    }

}
