/*
 * Collects a style and two drawable resource ids through setters, then build copies the current
 * values into an ImageViewStyle; unlike that class's zero defaults, both drawables start as
 * library images.
 */
package com.belrevex.messageBox.style

import com.belrevex.messageBox.R

class ImageViewStyleBuilder() {
    private var style: Int = 0

    private var placeholderDrawable: Int = R.drawable.mb_image_missing_image

    private var failedDrawable: Int = R.drawable.mb_image_broken

    fun setStyle(style: Int) {
        this.style = style
    }

    fun setPlaceholderDrawable(placeholderDrawable: Int) {
        this.placeholderDrawable = placeholderDrawable
    }

    fun setFailedDrawable(failedDrawable: Int) {
        this.failedDrawable = failedDrawable
    }

    fun build(): ImageViewStyle {
        return ImageViewStyle(style, placeholderDrawable, failedDrawable)
    }
}
