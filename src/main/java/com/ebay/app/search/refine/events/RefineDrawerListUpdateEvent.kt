package com.ebay.app.search.refine.events

import com.ebay.app.search.refine.models.RefineDrawerRow

// Given a new list of Refine Drawer Rows   -> calculate difference in recycler view adapter
data class RefineDrawerListUpdateEvent(val refineDrawerList: List<RefineDrawerRow>)
