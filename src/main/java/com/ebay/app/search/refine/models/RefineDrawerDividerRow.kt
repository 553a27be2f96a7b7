package com.ebay.app.search.refine.models

import com.ebay.app.search.chips.models.RefineSourceId

/**
 * The thick line between groups of filters.
 */
class RefineDrawerDividerRow(sourceId: RefineSourceId) : RefineDrawerRow(sourceId, RefineDrawerRowType.DIVIDER)
