package com.ebay.app.search.refine.events

// View holder of refine row was clicked
data class RefineDrawerRowClickedEvent(val adapterPosition: Int)
