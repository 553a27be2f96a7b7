/*
 * Adds a zoomable view to the inherited URL image item. createZoomView builds a ZoomImageView with
 * tap and zoom listeners, loads the image through Glide and keeps the view in zoomView, so that
 * release can clear the load and detach the view. The page at the current position gets immediate
 * load priority, and every other page gets normal priority.
 */
package com.ebay.app.common.adDetails.pager

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ebay.app.common.glide.GlideHelper
import com.ebay.app.common.glide.GlideListeners
import com.ebay.app.common.glide.LoadCallback
import com.ebay.app.common.widgets.ZoomImageView
import com.ebay.app.common.widgets.ZoomImageViewBase

/**
 * A {@link PagerItem} which zooms into an image
 */
class ZoomImagePagerItem(
    imageUrl: String,
    private val singleTapListener: ZoomImageView.SingleTapListener,
    private val zoomListener: ZoomImageView.ZoomListener,
    private val background: Drawable
) : UrlImagePagerItem(imageUrl) {

    private var zoomView: ZoomImageView? = null

    fun createZoomView(position: Int, parent: ViewGroup, currentPosition: Int): View {
        release(parent)
        val imageView = ZoomImageView(parent.context)
        zoomView = imageView
        imageView.setSingleTapListener(singleTapListener)
        imageView.setZoomListener(zoomListener)
        // The view starts as FIT_IF_BIGGER while loading, and onComplete switches it to
        // FIT_TO_SCREEN once the image has loaded.
        imageView.displayType = ZoomImageViewBase.DisplayType.FIT_IF_BIGGER
        imageView.background = background
        imageView.setUrl(imageUrl)
        // For example, position 2 with currentPosition 2 loads at IMMEDIATE, while position 3
        // loads at NORMAL.
        val isImmediate = position == currentPosition
        GlideHelper.with(imageView)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(if (isImmediate) Priority.IMMEDIATE else Priority.NORMAL)
                .listenerFor(GlideListeners.crossFadeListener(imageView, object : LoadCallback {
            override fun onComplete() {
                imageView.setDisplayType(ZoomImageViewBase.DisplayType.FIT_TO_SCREEN)
            }
        })).into(imageView)

        return imageView
    }


    /**
     * Removes the view from whatever parent holds it. A second call does nothing, because zoomView
     * is null by then.
     */
    override fun release(parent: ViewGroup) {
        zoomView?.let { view ->
            GlideHelper.with(view).clear(view)
            (view.parent as? ViewGroup)?.removeView(view)
        }
        zoomView = null
    }
}
