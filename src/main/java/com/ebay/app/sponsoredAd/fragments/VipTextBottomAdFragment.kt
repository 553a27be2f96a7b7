package com.ebay.app.sponsoredAd.fragments

import com.ebay.app.sponsoredAd.definitions.SponsoredAdDefinition
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory
import com.ebay.app.sponsoredAd.markers.BaseAdParams
import com.ebay.app.sponsoredAd.markers.VipBottomTextAdParams
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

class VipTextBottomAdFragment : SponsoredAdBaseFragment<VipBottomTextAdParams>() {

    override val adDefinition: SponsoredAdDefinition
        get() = configuration.vipDefinition

    override fun createAd(event: BaseAdParams): SponsoredAdParamData {
        // The cast holds only because createAd runs after acceptsEvent matched VipBottomTextAdParams.
        // A direct call with another subclass throws.
        val params = event as VipBottomTextAdParams
        return SponsoredAdFactory.createVipBottomTextAd(params.ad, params.dfpParamData, context)
    }

    override fun acceptsEvent(event: BaseAdParams) = event is VipBottomTextAdParams
}
