package com.ebay.app.common.tooltip

/**
 * Manages the ToolTip UI component.
 */
abstract class ToolTipManager {
    private var currentToolTip: ToolTip = ToolTip.EmptyToolTip

    fun setToolTip(toolTip: ToolTip) {
        currentToolTip = toolTip
    }

    /**
     * Marks the tooltip passed in, not currentToolTip, then clears the current one whichever was
     * passed.
     */
    fun dismissToolTip(toolTip: ToolTip) {
        toolTip.markDismissed()
        reset()
    }

    /**
     * Indicates whether the given tooltip may be shown. Subclasses override this to decide.
     */
    open fun canShow(toolTip: ToolTip): Boolean {
        // Returns false by default, so a subclass that does not override this never shows a
        // tooltip.
        return false
    }

    /**
     * Resets the state of the tooltip manager to ready to show again.
     */
    fun reset() {
        currentToolTip = ToolTip.EmptyToolTip
    }
}
