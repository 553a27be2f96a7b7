/*
 * Reports a swiped list item's position and whether it went left or right.
 */
package com.ebay.app.common.adapters

interface ItemTouchHelperAdapter {
    fun onItemSwiped(position: Int, direction: Companion.Direction)

    companion object {
        enum class Direction { LEFT, RIGHT }
    }
}
