package com.ebay.app.search.refine.events

import com.ebay.app.search.models.SearchParameters
import com.ebay.app.search.refine.models.RefineDrawerRow

///Async source value updated in refine drawer
data class RefineDrawerAsyncSourceUpdateEvent(var list: List<RefineDrawerRow>, var searchParameters: SearchParameters? = null)
