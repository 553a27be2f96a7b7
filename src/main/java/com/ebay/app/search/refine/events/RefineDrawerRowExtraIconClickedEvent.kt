package com.ebay.app.search.refine.events

// View holder of refine row's extra icon was clicked
data class RefineDrawerRowExtraIconClickedEvent(val adapterPosition: Int)
