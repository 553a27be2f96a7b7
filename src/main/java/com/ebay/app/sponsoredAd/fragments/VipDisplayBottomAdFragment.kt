/*
 * Builds a bottom display ad for DfpSimpleParams requests. The event's DFP data goes through the
 * factory's display-ad builder, and the configuration's vip definition resolves the result for the
 * base class to load.
 */
package com.ebay.app.sponsoredAd.fragments

import com.ebay.app.sponsoredAd.definitions.SponsoredAdDefinition
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory
import com.ebay.app.sponsoredAd.markers.BaseAdParams
import com.ebay.app.sponsoredAd.markers.DfpSimpleParams
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

class VipDisplayBottomAdFragment : SponsoredAdBaseFragment<DfpSimpleParams>() {

    override val adDefinition: SponsoredAdDefinition
        get() = configuration.vipDefinition

    override fun createAd(event: BaseAdParams): SponsoredAdParamData =
        SponsoredAdFactory.createVipBottomDisplayAd(event.dfpParamData, context)

    override fun acceptsEvent(event: BaseAdParams) = event is DfpSimpleParams
}
