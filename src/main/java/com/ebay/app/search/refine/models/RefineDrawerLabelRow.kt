package com.ebay.app.search.refine.models

import com.ebay.app.search.chips.models.RefineSourceId

/**
 * A filter's heading: its label, the value chosen (with a suffix such as a unit) and whether its
 * options are shown.
 */
class RefineDrawerLabelRow(
    sourceId: RefineSourceId,
    val label: String,
    val value: String? = null,
    val valueSuffix: String = "",
    val isExpanded: Boolean = false
) : RefineDrawerRow(sourceId, RefineDrawerRowType.LABEL)
