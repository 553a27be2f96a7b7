package com.ebay.app.search.refine.models

import com.ebay.app.search.chips.models.RefineSourceId

/**
 * Empty space at the end of the drawer, so its last rows can scroll above the buttons.
 */
class RefineDrawerBlankSpaceRow(sourceId: RefineSourceId) : RefineDrawerRow(sourceId, RefineDrawerRowType.BLANK)
