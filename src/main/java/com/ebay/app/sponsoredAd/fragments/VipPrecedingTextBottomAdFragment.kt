/*
 * Builds a bottom text ad for DfpAdParams requests. The event's listing ad and its DFP data both
 * go to the factory, and the shared vip definition resolves the resulting data.
 */
package com.ebay.app.sponsoredAd.fragments

import com.ebay.app.sponsoredAd.definitions.SponsoredAdDefinition
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory
import com.ebay.app.sponsoredAd.markers.BaseAdParams
import com.ebay.app.sponsoredAd.markers.DfpAdParams
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

class VipPrecedingTextBottomAdFragment : SponsoredAdBaseFragment<DfpAdParams>() {

    override val adDefinition: SponsoredAdDefinition
        get() = configuration.vipDefinition

    override fun createAd(event: BaseAdParams): SponsoredAdParamData {
        // onAdLoadEvent calls createAd only after acceptsEvent has matched DfpAdParams, which is
        // what keeps this cast from failing.
        val params = event as DfpAdParams
        return SponsoredAdFactory.createVipPrecedingBottomTextAd(params.ad, params.dfpParamData, context)
    }

    override fun acceptsEvent(event: BaseAdParams) = event is DfpAdParams
}
