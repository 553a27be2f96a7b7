/*
 * Contract for showing an image from an optional URL, with a placeholder.
 */
package com.belrevex.notificationCenter.data.graphics

import android.widget.ImageView

interface ImageLoader {
    fun load(url: String?, placeholder: Int, imageView: ImageView)
}
