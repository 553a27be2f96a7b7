package com.ebay.app.common.utils.extensions

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat

/**
 * Extension helps to get the height of a view
 */
fun View.measureHeight(): Int {
    // Overwrites any existing layout params, so margins or weights already set on this view are
    // lost.
    layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    // AT_MOST caps each side at the screen size while still letting the content wrap smaller.
    measure(
        View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.heightPixels, View.MeasureSpec.AT_MOST)
    )
    // Only measure has run, not layout, so measuredHeight is set while height may still be 0.
    return measuredHeight
}

/**
 * Extension that helps to remove view from its parent
 */
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/**
 * Extension allows to get color quickly
 */
fun View.getColor(res: Int) = ContextCompat.getColor(context, res)

/**
 * Extension allows to get drawable quickly
 */
fun View.getDrawable(res: Int) = ContextCompat.getDrawable(context, res)

/**
 * Extension returns the pixels dimens for the provided resource
 * It uses getDimension() and truncates the result to an int
 */
fun View.getDimensionPixelSize(res: Int): Int = resources.getDimension(res).toInt()

/**
 * Sets visibility of a view as a boolean [visible]
 */
fun View.setVisible(visible: Boolean) = run { visibility = if (visible) View.VISIBLE else View.GONE }

/**
 * Makes px out of dp
 */
fun View.dpToPx(dp: Float): Float = dp * resources.displayMetrics.density
