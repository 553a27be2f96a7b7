package com.ebay.app.search.refine.models

import com.ebay.app.search.chips.models.RefineSourceId

/**
 * A field where the user types a value (a price bound, say): its label, the value, the input
 * type, whether it heads a group, and whether it is the last field of its group.
 */
class RefineDrawerTextEntryRow(
    sourceId: RefineSourceId,
    val label: String,
    val value: String = "",
    val inputType: Int = 0,
    val isParent: Boolean = false,
    val contentDescription: String = "",
    val isLastInSelection: Boolean = false
) : RefineDrawerRow(sourceId, RefineDrawerRowType.TEXT_ENTRY)
