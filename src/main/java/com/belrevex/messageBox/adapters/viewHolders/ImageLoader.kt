package com.belrevex.messageBox.adapters.viewHolders

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Loads a profile picture into its image view, with the style's placeholder and error images.
 */
internal class ImageLoader(private val imageView: ImageView) {

    fun load(url: String, @DrawableRes errorDrawable: Int, @DrawableRes placeholderDrawable: Int) {
        Glide.with(imageView)
            .load(url)
            .apply(RequestOptions().error(errorDrawable).placeholder(placeholderDrawable))
            .into(imageView)
    }

    fun clear() {
        Glide.with(imageView).clear(imageView)
    }
}
