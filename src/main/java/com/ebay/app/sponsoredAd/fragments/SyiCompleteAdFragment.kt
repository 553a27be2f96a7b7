/*
 * Builds the syi bottom ad. Any ZeroPositionDfpParams event passes acceptsEvent, the factory turns
 * its DFP data into ad data, and the syi definition from the shared configuration resolves that
 * data for the base class to load.
 */
package com.ebay.app.sponsoredAd.fragments

import com.ebay.app.sponsoredAd.definitions.SponsoredAdDefinition
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory
import com.ebay.app.sponsoredAd.markers.BaseAdParams
import com.ebay.app.sponsoredAd.markers.ZeroPositionDfpParams
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

class SyiCompleteAdFragment : SponsoredAdBaseFragment<ZeroPositionDfpParams>() {

    override val adDefinition: SponsoredAdDefinition
        get() = configuration.syiDefinition

    override fun createAd(event: BaseAdParams): SponsoredAdParamData =
        SponsoredAdFactory.createSyiPostSuccessBottomAd(event.dfpParamData, context)

    /**
     * Unlike the watchlist banner, this does not check dfpParamData for null.
     */
    override fun acceptsEvent(event: BaseAdParams) = event is ZeroPositionDfpParams
}
