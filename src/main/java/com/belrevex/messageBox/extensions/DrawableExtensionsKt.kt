/*
 * Turns a Drawable into a Bitmap. A BitmapDrawable's own bitmap is reused or scaled when its
 * config fits; any other drawable is rendered onto a fresh bitmap.
 */
package com.belrevex.messageBox.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/** Return a Bitmap representing this Drawable. */
fun Drawable.toBitmap(width: Int = intrinsicWidth, height: Int = intrinsicHeight, config: Bitmap.Config? = null): Bitmap {
    if (this is BitmapDrawable) {
        if ((config == null || bitmap.config == config)) {
            // Return the original bitmap when no scaling is needed.
            if (width == bitmap.width && height == bitmap.height) {
                // This is the drawable's own bitmap object, so changing it changes the drawable.
                return bitmap
            }
            return Bitmap.createScaledBitmap(bitmap, width, height, true)
        }
    }

    // Bounds are set to the whole bitmap so that draw fills it. They are restored afterwards so
    // the drawable's layout elsewhere stays unchanged.
    return Bitmap.createBitmap(width, height, config ?: Bitmap.Config.ARGB_8888).also { bitmap ->
        val oldBounds = copyBounds()
        setBounds(0, 0, width, height)
        draw(Canvas(bitmap))
        setBounds(oldBounds.left, oldBounds.top, oldBounds.right, oldBounds.bottom)
    }
}
