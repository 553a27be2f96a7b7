/*
 * Thin wrapper over Glide that ties each request to the target ImageView and scales the result
 * with centerInside.
 */
package com.belrevex.notificationCenter.data.graphics

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

internal class GlideWrapper {
    fun loadUrl(imageUrl: String, placeholder: Int, imageView: ImageView) {
        Glide.with(imageView).load(imageUrl).apply(RequestOptions().placeholder(placeholder).centerInside()).into(imageView)
    }

    fun loadResource(placeholder: Int, imageView: ImageView) {
        // The placeholder itself is the image here, so no separate placeholder option is set.
        Glide.with(imageView).load(Integer.valueOf(placeholder)).apply(RequestOptions().centerInside()).into(imageView)
    }
}
