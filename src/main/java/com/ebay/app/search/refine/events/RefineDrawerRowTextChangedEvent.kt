package com.ebay.app.search.refine.events

/**
 * EditText in Refine View Holder had text changed
 */
data class RefineDrawerRowTextChangedEvent(val adapterPosition: Int, val newText: String)
