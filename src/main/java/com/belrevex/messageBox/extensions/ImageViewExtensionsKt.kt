package com.belrevex.messageBox.extensions

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.belrevex.messageBox.R

/**
 * Load an image from a URL into an [ImageView] using Glide
 *
 * @param url URL as a String
 * @param options Glide default request options
 * @param with Chooses the request type on the [RequestManager]
 */
fun ImageView.loadImage(url: String, options: RequestOptions = RequestOptions(), with: RequestManager.() -> RequestBuilder<*> = { asDrawable() }) {
    // Skip the request when this view is already loading the same URL
    if (getTag(R.id.mb_id_loadingImageTag) != url) {
        // The tag is set before loading, so repeated calls with the same URL, such as on
        // rebinding, start no new request.
        setTag(R.id.mb_id_loadingImageTag, url)
        // with() picks the resource type before load; the default loads as a Drawable.
        Glide.with(this).applyDefaultRequestOptions(options).with().load(url).into(this)
    }
}
