/*
 * View helpers for toggling visibility and reading dimension resources as truncated whole pixels.
 */
package com.belrevex.notificationCenter.extensions

import android.view.View
import androidx.annotation.DimenRes

internal fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

internal fun View.setInvisible(visible: Boolean) {
    // Inverted from setVisible: true hides the view but keeps its layout space.
    visibility = if (visible) View.INVISIBLE else View.VISIBLE
}

internal fun View.getDimensionPixels(@DimenRes id: Int): Int = resources.getDimension(id).toInt()
