package com.ebay.app.search.refine.models

import com.ebay.app.search.chips.models.RefineSourceId

/**
 * A field that filters a filter's options as the user types: its hint, its text, whether the
 * text is to be reset, a title, and whether the row offers its extra button (several choices).
 */
class RefineDrawerQuickFilterRow(
    sourceId: RefineSourceId,
    val hint: String,
    val text: String? = null,
    val isReset: Boolean = false,
    val title: String? = null,
    val isShowExtraButton: Boolean = false,
    val contentDescription: String = ""
) : RefineDrawerRow(sourceId, RefineDrawerRowType.QUICK_FILTER)
