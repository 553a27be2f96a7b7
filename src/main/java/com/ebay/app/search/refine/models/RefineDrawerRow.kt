package com.ebay.app.search.refine.models

import com.ebay.app.search.chips.models.RefineSourceId

/**
 * A row of the refine drawer: which filter it belongs to (sourceId) and what kind of row it is.
 */
abstract class RefineDrawerRow(val sourceId: RefineSourceId, val rowType: RefineDrawerRowType)
