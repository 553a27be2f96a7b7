package com.ebay.app.common.adDetails

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.ImageViewTarget
import com.ebay.app.R

/**
 * Loads the images of the ad page. The lists record, per ad, the image they showed and its size
 * (cacheAdImageInfo, cacheUrlImageInfo); the ad page then shows that image at once as a
 * placeholder while its large images load. The record is kept for the life of the process.
 */
class AdImageLoader {

    private val imageInfo = HashMap<String, DetailImageCacheKey>()

    /**
     * Records the image a list showed for the ad, with its size in pixels.
     */
    fun cacheAdImageInfo(adId: String, imageUrl: String?, width: Int, height: Int) {
        synchronized(imageInfo) {
            imageInfo[adId] = DetailImageCacheKey(adId, imageUrl ?: "", width, height)
        }
    }

    fun getCachedImageInfo(adId: String?): DetailImageCacheKey? {
        synchronized(imageInfo) {
            return adId?.let { imageInfo[it] }
        }
    }

    /**
     * Shows the image the lists showed for the ad, if any, in the view.
     */
    fun loadDetailImage(adId: String?, imageView: ImageView?, context: Context?) {
        val cached = getCachedImageInfo(adId)
        if (imageView == null || context == null || cached == null || cached.imageUrl.isEmpty()) {
            return
        }
        Glide.with(context).load(cached.imageUrl).into(imageView)
    }

    /**
     * Loads the image into the view, keeping what the view shows until the image arrives. The alt
     * text describes the image to accessibility services.
     */
    fun loadImageKeepingPlaceholder(imageUrl: String?, altText: String?, imageView: ImageView, context: Context) {
        imageView.contentDescription = altText
        Glide.with(context).load(imageUrl)
            .apply(RequestOptions().placeholder(imageView.drawable))
            .into(imageView)
    }

    private fun load(adId: String?, imageUrl: String?, imageView: ImageView, context: Context,
                     placeholder: Boolean): ImageViewTarget<Drawable> {
        var options = RequestOptions().error(R.drawable.ic_no_image_srp_120)
        if (placeholder) {
            val cached = getCachedImageInfo(adId)
            options = if (cached != null && cached.imageUrl.isNotEmpty()) {
                options.placeholder(imageView.drawable)
            } else {
                options.placeholder(R.drawable.ic_no_image_srp_120)
            }
        }
        return Glide.with(context).load(imageUrl).apply(options).into(DrawableImageViewTarget(imageView))
    }

    companion object {
        @JvmField
        val instance = AdImageLoader()

        @JvmStatic
        fun loadImage(adId: String?, imageUrl: String?, imageView: ImageView, context: Context): ImageViewTarget<Drawable> =
            instance.load(adId, imageUrl, imageView, context, false)

        /**
         * Like loadImage, with the list's image of the ad (or the no-image art) shown meanwhile.
         */
        @JvmStatic
        fun loadImageWithPlaceholder(adId: String?, imageUrl: String?, imageView: ImageView, context: Context): ImageViewTarget<Drawable> =
            instance.load(adId, imageUrl, imageView, context, true)

        fun cacheAdImageInfo(adId: String, imageUrl: String?, width: Int, height: Int) =
            instance.cacheAdImageInfo(adId, imageUrl, width, height)

        /**
         * Records a local image (a file or content url) shown for the ad.
         */
        @JvmStatic
        fun cacheUrlImageInfo(adId: String, imageUrl: String?, width: Int, height: Int) =
            instance.cacheAdImageInfo(adId, imageUrl, width, height)
    }
}
