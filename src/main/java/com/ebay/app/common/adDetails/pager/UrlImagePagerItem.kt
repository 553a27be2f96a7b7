/*
 * Builds a UrlImageView for one image URL and starts a Glide load through AdImageLoader. The
 * returned target is kept so the load can be cleared later. release runs first in createView, so
 * an item whose view is created again drops its earlier request before starting a new one.
 */
package com.ebay.app.common.adDetails.pager

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.request.target.ImageViewTarget
import com.ebay.app.R
import com.ebay.app.common.adDetails.AdImageLoader
import com.ebay.app.common.glide.GlideHelper
import com.ebay.app.common.widgets.UrlImageView

/**
 * A {@link PagerItem} for displaying a URL image
 */
open class UrlImagePagerItem(
    val imageUrl: String,
    private val adId: String? = null,
    private val cacheEnabled : Boolean = false
) : PagerItem {

    /**
     * Target of the latest load; it is null before the first createView and after release.
     */
    private var glideTarget: ImageViewTarget<Drawable>? = null

    override fun createView(position: Int, parent: ViewGroup, viewClickListener: View.OnClickListener?): View {
        release(parent)
        val imageView = UrlImageView(parent.context)
        imageView.id = R.id.vip_image_view_pager_item
        imageView.scaleType = ImageView.ScaleType.CENTER
        imageView.setOnClickListener(viewClickListener)
        imageView.setBackgroundResource(R.color.windowBackground)
        imageView.setUrl(imageUrl)
        // With cacheEnabled set, the plain loader is used; otherwise the variant with a
        // placeholder is used.
        glideTarget = if (cacheEnabled) {
            AdImageLoader.loadImage(adId, imageUrl, imageView, parent.context)
        } else {
            AdImageLoader.loadImageWithPlaceholder(adId, imageUrl, imageView, parent.context)
        }
        return imageView
    }

    override fun release(parent: ViewGroup) {
        // Clear the target for the old image
        glideTarget?.let { target ->
            GlideHelper.getRequestManager(parent.context).clear(target)
        }
        glideTarget = null
    }
}
