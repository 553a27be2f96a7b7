/*
 * Builds a zsrp text ad for SearchDfpPlainParams requests, and the zsrp definition resolves it.
 */
package com.ebay.app.sponsoredAd.fragments

import com.ebay.app.sponsoredAd.definitions.SponsoredAdDefinition
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory
import com.ebay.app.sponsoredAd.markers.BaseAdParams
import com.ebay.app.sponsoredAd.markers.SearchDfpPlainParams

class ZsrpTextAdFragment : SponsoredAdBaseFragment<SearchDfpPlainParams>() {

    override val adDefinition: SponsoredAdDefinition
        get() = configuration.zsrpDefinition

    /**
     * Only the event's search parameters are used here. Its DFP data is not passed to the factory.
     */
    override fun createAd(event: BaseAdParams) =
        SponsoredAdFactory.createZsrpTextAd(event.searchParameters, context)

    override fun acceptsEvent(event: BaseAdParams) = event is SearchDfpPlainParams
}
