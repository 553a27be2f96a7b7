/*
 * Implements ImageLoader by sending a null or empty URL to the placeholder load and any other URL
 * to a URL load that uses the placeholder.
 */
package com.belrevex.notificationCenter.data.graphics

import android.widget.ImageView

internal class GlideImageLoader(
        private val glideWrapper: GlideWrapper = GlideWrapper()
) : ImageLoader {

    companion object {
        /**
         * Shared instance that uses the default GlideWrapper.
         */
        val instance by lazy {
            InstanceHolder.glideImageLoader
        }
    }

    private object InstanceHolder {
        val glideImageLoader = GlideImageLoader()
    }

    override fun load(url: String?, placeholder: Int, imageView: ImageView) {
        if (url.isNullOrEmpty()) {
            glideWrapper.loadResource(placeholder, imageView)
        } else {
            glideWrapper.loadUrl(url, placeholder, imageView)
        }
    }
}
