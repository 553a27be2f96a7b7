/*
 * Builds the zsrp top ad for SearchViewGroupParams requests. The event supplies both the search
 * parameters and a view group to the factory, and the zsrp definition resolves the result.
 */
package com.ebay.app.sponsoredAd.fragments

import com.ebay.app.sponsoredAd.definitions.SponsoredAdDefinition
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory
import com.ebay.app.sponsoredAd.markers.BaseAdParams
import com.ebay.app.sponsoredAd.markers.SearchViewGroupParams

class ZsrpTopAdFragment : SponsoredAdBaseFragment<SearchViewGroupParams>() {

    override val adDefinition: SponsoredAdDefinition
        get() = configuration.zsrpDefinition

    override fun createAd(event: BaseAdParams) =
        (event as SearchViewGroupParams).let {
            // The view group comes from the event rather than from this fragment's own container.
            SponsoredAdFactory.createZsrpTopAd(
                it.searchParameters,
                it.viewGroup,
                context
            )
        }

    override fun acceptsEvent(event: BaseAdParams) = event is SearchViewGroupParams
}
