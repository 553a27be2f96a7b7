/*
 * Image view style and drawable resource ids; all default to zero.
 */
package com.belrevex.messageBox.style

data class ImageViewStyle(
    val style: Int = 0,
    val placeholderDrawable: Int = 0,
    val failedDrawable: Int = 0
)
