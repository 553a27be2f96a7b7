package com.ebay.app.search.refine.models

import com.ebay.app.search.chips.models.RefineSourceId

/**
 * One option of a filter: its title, a subtitle, the number of ads (or children) shown beside
 * it, whether it has children of its own, whether it is the "no results" row, whether it is the
 * chosen option, the value it stands for, and whether it depends on another filter's choice.
 */
class RefineDrawerOptionRow(
    sourceId: RefineSourceId,
    val title: String,
    val subtitle: String? = null,
    childCount: String? = null,
    val isParent: Boolean = false,
    val isNoResults: Boolean = false,
    val isChecked: Boolean = false,
    val backingData: String? = null,
    contentDescription: String? = null,
    val isDependent: Boolean = false
) : RefineDrawerRow(sourceId, RefineDrawerRowType.OPTION) {
    /** A missing count or description reads as empty. */
    val childCount: String = childCount ?: ""
    val contentDescription: String = contentDescription ?: ""
}
