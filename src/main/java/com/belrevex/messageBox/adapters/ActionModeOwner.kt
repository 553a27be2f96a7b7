/*
 * Callback through which the selection tracker reports that selection has begun.
 */
package com.belrevex.messageBox.adapters

interface ActionModeOwner {
    fun onSelectionStarted()
}
