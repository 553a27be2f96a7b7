/*
 * Inflates the video layout, turns the video URL into a YouTube thumbnail URL and loads that
 * thumbnail through Glide with a cross-fade. The click listener is set on the whole container, so
 * a tap anywhere on the page reaches the caller. No Glide target is stored, and release does
 * nothing.
 */
package com.ebay.app.common.adDetails.pager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ebay.app.R
import com.ebay.app.common.glide.GlideHelper
import com.ebay.app.common.glide.GlideListeners
import com.ebay.app.common.utils.handlers.YouTubeVideoHandler
import com.ebay.app.common.widgets.UrlImageView

/**
 * A {@link PagerItem} for displaying a video item
 */
class VideoPagerItem(val videoUrl: String) : PagerItem {

    override fun createView(position: Int, parent: ViewGroup, viewClickListener: View.OnClickListener?): View {
        // Passing false for attachToRoot leaves adding the view to the pager; the parent only
        // supplies layout params.
        val container = LayoutInflater.from(parent.context).inflate(R.layout.ad_details_video_layout, parent, false)
        // TODO Can we move this to a de-coupled place?
        val imageUrl = YouTubeVideoHandler.getThumbnailUrl(YouTubeVideoHandler.extractVideoId(videoUrl))
        // The layout must hold youTubeThumbnailView as a UrlImageView, or this cast throws.
        val imageView : UrlImageView = container.findViewById<View>(R.id.youTubeThumbnailView) as UrlImageView
        container.setOnClickListener(viewClickListener)
        imageView.setUrl(imageUrl)
        val requestManager = GlideHelper.getRequestManager(parent.context)
        // centerInside scales the thumbnail down to fit the view but never enlarges it.
        requestManager
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .listenerFor(GlideListeners.crossFadeListener(imageView, null))
                .centerInside()
                .into(imageView)
        return container
    }

    override fun release(parent: ViewGroup) {

    }
}
