/*
 * Sets up swipe-only gestures for a RecyclerView through ItemTouchHelper and passes each swipe to
 * the adapter as a LEFT or RIGHT Direction. Dragging and long-press moves are off. Only rows held
 * by a PaypalNudgeViewHolder can be swiped, and only while their dismissVisibility is not VISIBLE;
 * every other row gets no movement flags.
 */
package com.ebay.app.myAds.adapters

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.ebay.app.common.adapters.ItemTouchHelperAdapter
import com.ebay.app.common.adapters.cards.PaypalNudgeViewHolder

class AdSwipeCallback(private val adapter: ItemTouchHelperAdapter) : ItemTouchHelper.Callback() {

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, swipeDirection: Int) {
        val position = viewHolder.adapterPosition

        // Only LEFT and RIGHT can arrive, because getMovementFlags never enables any other swipe
        // direction; anything else throws.
        val direction = when (swipeDirection) {
            ItemTouchHelper.LEFT ->
                ItemTouchHelperAdapter.Companion.Direction.LEFT
            ItemTouchHelper.RIGHT ->
                ItemTouchHelperAdapter.Companion.Direction.RIGHT
            else ->
                throw IllegalStateException("Unsupported swipe direction: $swipeDirection")
        }

        adapter.onItemSwiped(position, direction)
    }

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return true
    }

    /**
     * Rows are never dragged, so no move is ever accepted.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return if (viewHolder is PaypalNudgeViewHolder) {
            // Drag flags are always 0. Swipe flags are LEFT or RIGHT when dismissVisibility is
            // anything but VISIBLE (for example GONE), and 0 while it is VISIBLE.
            ItemTouchHelper.Callback.makeMovementFlags(0, if (viewHolder.dismissVisibility != View.VISIBLE) ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT else 0)
        } else {
            ItemTouchHelper.Callback.makeMovementFlags(0, 0)
        }
    }

}
