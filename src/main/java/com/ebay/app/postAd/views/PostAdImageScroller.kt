/*
 * Shows the ad's photos as a horizontal strip of fixed-size thumbnails inside one LinearLayout,
 * and implements ImageScrollerView so AdPicturesPresenter can fill it. While the window is visible
 * the view is registered on the default EventBus. Each PhotosChangedEvent or
 * PostAdPicturesRefreshEvent then makes the presenter redraw the pictures on the main thread. The
 * presenter calls back into the set and placeholder methods, and each of them appends one new
 * ImageView to the container. Every thumbnail posts a PostAdImageClickedEvent when tapped, and
 * postAdHost must be assigned before postingAd is read.
 */
package com.ebay.app.postAd.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import com.ebay.app.R
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.glide.GlideHelper
import com.ebay.app.common.glide.GlideListeners
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.postAd.activities.PostAdHost
import com.ebay.app.postAd.events.PostAdImageClickedEvent
import com.ebay.app.postAd.events.PhotosChangedEvent
import com.ebay.app.postAd.events.PostAdPicturesRefreshEvent
import com.ebay.app.postAd.views.attribute.AdPicturesPresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class PostAdImageScroller : HorizontalScrollView, ImageScrollerView {
    private val imageScrollerPresenter: AdPicturesPresenter
    private val imageContainer: LinearLayout
    /**
     * Lateinit: reading postingAd before this is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var postAdHost: PostAdHost
    /**
     * Public and mutable; a new drawable affects only placeholders created after the change.
     */
    var cameraIcon: Drawable

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : super(context, attrs, defStyle) {
        imageScrollerPresenter = AdPicturesPresenter(this, AppConfig.instanceOf())
        imageContainer = LinearLayout(context)
        imageContainer.orientation = LinearLayout.HORIZONTAL
        imageContainer.gravity = Gravity.CENTER_VERTICAL
        cameraIcon = ViewUtils.getTintedDrawable(R.drawable.post_add_photo, R.color.accentPrimary)
        // The container is the scroll view's single child, and all thumbnails go into it rather
        // than into the scroll view itself.
        addView(imageContainer)
    }

    override val postingAd: Ad?
        get() = postAdHost.ad

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // The isRegistered checks stop repeated visibility changes from registering the view
        // twice, which EventBus rejects, or from unregistering a view that is not registered.
        if (visibility == View.VISIBLE && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        } else if (visibility != View.VISIBLE && EventBus.getDefault().
            isRegistered(this)
        ) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PhotosChangedEvent) {
        imageScrollerPresenter.showPictures()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PostAdPicturesRefreshEvent) {
        imageScrollerPresenter.showPictures()
    }

    private fun createImageView(): ImageView {
        // Example at density 2.0: 92 dp gives 184 px squares and 4 dp gives 8 px, so each
        // thumbnail has 4 px side margins and 8 px top and bottom.
        val dimensionInPixels: Int = dpToPx(IMAGE_SIZE_IN_DP)
        val marginInPixels: Int = dpToPx(IMAGE_MARGIN_IN_DP)
        val layoutParams = LinearLayout.LayoutParams(dimensionInPixels, dimensionInPixels)
        layoutParams.setMargins(marginInPixels / 2, marginInPixels, marginInPixels / 2, marginInPixels)
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.layoutParams = layoutParams
        // Photos and the placeholder share one listener, so tapping any thumbnail posts the same
        // event.
        imageView.setOnClickListener(CameraButtonListener)
        imageContainer.addView(imageView)
        return imageView
    }

    /**
     * Truncates rather than rounds: at density 1.33, 4 dp gives 5 px.
     */
    private fun dpToPx(dp: Int): Int {
        val scale: Float = resources.displayMetrics.density
        return (dp * scale).toInt()
    }

    override fun setAdImageWithFile(f: File) {
        // Appends a thumbnail and removes none, so redrawing without calling removeAllViews first
        // would duplicate thumbnails. The placeholder drawable shows until Glide finishes loading.
        val imageView = createImageView()
        GlideHelper
            .getRequestManager(getContext())
            .load(f)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
            .listener(GlideListeners.crossFadeListener(imageView, null))
            .placeholder(R.drawable.image_placeholder)
            .into(imageView)
    }

    override fun setAdImageWithUrl(url: String) {
        // Same request as setAdImageWithFile, but loaded from a URL string.
        val imageView = createImageView()
        GlideHelper
            .getRequestManager(getContext())
            .load(url)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
            .listener(GlideListeners.crossFadeListener(imageView, null))
            .placeholder(R.drawable.image_placeholder)
            .into(imageView)
    }

    override fun showAddPhotoPlaceholder() {
        val imageView = createImageView()
        // CENTER replaces the CENTER_CROP set in createImageView, so the camera icon is drawn
        // unscaled inside the dashed border.
        imageView.scaleType = ImageView.ScaleType.CENTER
        imageView.setBackgroundResource(R.drawable.additional_pics_dashed_border_button)
        imageView.setImageDrawable(cameraIcon)
    }

    override fun scrollToEnd() {
        // Posted so it runs after the pending layout pass, when imageContainer.right includes
        // thumbnails just added. HorizontalScrollView clamps the value to the farthest scroll
        // position.
        post { scrollX = imageContainer.right }
    }

    /**
     * Overrides ViewGroup.removeAllViews to empty only the container. Removing the scroll view's
     * own child would detach the container that later thumbnails are added to.
     */
    override fun removeAllViews() {
        imageContainer.removeAllViews()
    }

    private object CameraButtonListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventBus.getDefault().post(PostAdImageClickedEvent())
        }
    }

    companion object {
        private const val IMAGE_SIZE_IN_DP = 92
        private const val IMAGE_MARGIN_IN_DP = 4
    }
}
