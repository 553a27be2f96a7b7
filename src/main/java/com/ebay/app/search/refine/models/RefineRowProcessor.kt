package com.ebay.app.search.refine.models

import com.ebay.app.search.models.SearchParameters
import com.ebay.app.search.refine.attributes.BaseRefine

/**
 * A rule of the refine drawer that, after each change, may adjust the drawer's rows and the
 * search (e.g. hide the distance rows when no nearby point is set). Rules run in order, each on
 * the previous one's result.
 */
interface RefineRowProcessor {
    fun applyRefine(
        rows: List<RefineDrawerRow>,
        searchParameters: SearchParameters,
        dataSources: List<BaseRefine>,
        nearbyLocationData: RefineNearbyLocationData?
    ): Pair<List<RefineDrawerRow>, SearchParameters>
}
