package com.ebay.app.search.refine.events

import com.ebay.app.search.chips.models.RefineSourceId

/** Chip View was clicked  */
data class RefineChipClickedEvent(val chipId: RefineSourceId?)
