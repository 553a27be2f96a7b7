package com.ebay.app.search.refine.events

/**
 * Carries one list position; position is a var, so it can be changed.
 */
data class ScrollToRefinePositionEvent(var position: Int)
