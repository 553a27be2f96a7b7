package com.ebay.app.common.tooltip

/**
 * A tooltip manager that never allows a tooltip to be shown.
 */
class NoOpToolTipManager : ToolTipManager() {

    private val keys = emptyList<String>()
}
