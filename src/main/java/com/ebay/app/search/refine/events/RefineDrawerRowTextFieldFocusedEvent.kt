package com.ebay.app.search.refine.events

// EditText in Refine View Holder was focused
data class RefineDrawerRowTextFieldFocusedEvent(val adapterPosition: Int)
