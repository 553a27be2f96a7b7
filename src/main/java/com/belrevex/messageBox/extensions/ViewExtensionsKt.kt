/*
 * Small view helpers: one switches a view between VISIBLE and GONE, and the others read the layout
 * size or minimum height from a style resource, so that views built in code can take their sizes
 * from styles.
 */
package com.belrevex.messageBox.extensions

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun <T : View> T.applyStyleLayoutParams(style: Int): T {
    val (width, height) = context.readStyleLayoutSize(style)
    // These are ConstraintLayout parameters, so the view should be added to a ConstraintLayout
    // parent.
    layoutParams = ConstraintLayout.LayoutParams(width, height)
    return this
}

fun <T : View> T.getStyleMinHeight(style: Int): Int {
    val ta = context.obtainStyledAttributes(style, intArrayOf(android.R.attr.minHeight))
    val res = ta.getDimensionPixelSize(0, 0)
    ta.recycle()
    return res
}

private fun Context.readStyleLayoutSize(style: Int): Pair<Int, Int> {
    val ta =
        obtainStyledAttributes(style, intArrayOf(android.R.attr.layout_width, android.R.attr.layout_height))
    // getLayoutDimension also returns the MATCH_PARENT and WRAP_CONTENT constants; 40 px is used
    // only when the style lacks the attribute.
    val width = ta.getLayoutDimension(0, 40)
    val height = ta.getLayoutDimension(1, 40)
    ta.recycle()
    return width to height
}
