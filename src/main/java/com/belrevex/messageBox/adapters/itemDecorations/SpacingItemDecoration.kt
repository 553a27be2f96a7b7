package com.belrevex.messageBox.adapters.itemDecorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives each item the same inset: horizontal on the left and right, vertical on the top and
 * bottom. Two stacked items with vertical 8 therefore end up 16 apart.
 */
internal class SpacingItemDecoration(private val horizontal: Int = 0, private val vertical: Int = 0) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = horizontal
        outRect.right = horizontal
        outRect.bottom = vertical
        outRect.top = vertical
    }
}
