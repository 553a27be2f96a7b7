/*
 * Builds a zsrp display ad for SearchDfpPositionParams requests. The event's DFP data and search
 * parameters both go to the factory, and the zsrp definition resolves the result.
 */
package com.ebay.app.sponsoredAd.fragments

import com.ebay.app.sponsoredAd.definitions.SponsoredAdDefinition
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory
import com.ebay.app.sponsoredAd.markers.BaseAdParams
import com.ebay.app.sponsoredAd.markers.SearchDfpPositionParams

class ZsrpDisplayAdFragment : SponsoredAdBaseFragment<SearchDfpPositionParams>() {

    override val adDefinition: SponsoredAdDefinition
        get() = configuration.zsrpDefinition

    /**
     * The cast holds on the onAdLoadEvent path because acceptsEvent has already matched
     * SearchDfpPositionParams.
     */
    override fun createAd(event: BaseAdParams) =
        SponsoredAdFactory.createZsrpDisplayAd(
            event.dfpParamData,
            (event as SearchDfpPositionParams).searchParameters,
            context
        )

    override fun acceptsEvent(event: BaseAdParams) = event is SearchDfpPositionParams
}
