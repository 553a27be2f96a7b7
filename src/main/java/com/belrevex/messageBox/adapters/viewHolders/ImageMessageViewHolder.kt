/*
 * Drives an image message row in a chat list. Clicks and bound data go to a lazily built
 * presenter, which calls back into this holder's view methods to dim the row, set the time stamp,
 * load images, show the state icon and route to the image or profile screen. The click
 * subscriptions are created in init and collected in one CompositeDisposable. That disposable is
 * released when the lifecycle this holder observes reaches onDestroy. The message image is clipped
 * to the shape of the bubble background defined by the style.
 */
package com.belrevex.messageBox.adapters.viewHolders

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.RequestOptions
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.MessageBoxRouter
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.createView
import com.belrevex.messageBox.extensions.loadImage
import com.belrevex.messageBox.extensions.setVisible
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import com.belrevex.messageBox.layouts.MessageLayout
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.belrevex.messageBox.models.ConversationUser
import com.belrevex.messageBox.models.MessageBoxItem
import com.belrevex.messageBox.models.MessageSender
import com.belrevex.messageBox.models.State
import com.belrevex.messageBox.style.MessageBoxMessageStyle
import com.belrevex.messageBox.style.ImageViewStyle
import com.belrevex.messageBox.images.DrawableMaskTransformation
import com.belrevex.messageBox.views.LifecycleContextView
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

internal class ImageMessageViewHolder(
    private val layout: MessageLayout,
    private val context: Context,
    private val router: MessageBoxRouter = MessageBox.instance.provider.router
) : MessageViewHolder(layout.createView(context)), MessageViewContract, StateIconHolder,
    ProfileImageHolder, DisposableOwner,
    LifecycleContextView {

    override fun getContext(): Context = context

    override val disposable: CompositeDisposable = CompositeDisposable()

    /**
     * Created on first use and handed this holder, so every presenter callback lands on the view
     * methods below; click lambdas only reach it when a tap arrives.
     */
    val presenter by lazy { ImageMessageViewHolderPresenter(this) }

    override val clickHandler: ProfileClickHandler
        get() = presenter

    override val style: MessageBoxMessageStyle
        get() = layout.style

    override val avatarStyle: ImageViewStyle
        get() = layout.style.messageProfileImageView

    override val imageView: ImageView
        get() = layout.profileImage

    override val stateIconView: ImageView
        get() = layout.messageStatus

    override val profileViewClicks: Observable<Unit>
        get() = imageView.clicks()

    init {
        // Observing the lifecycle is what makes onDestroy run, and without it the click
        // subscriptions in disposable would never be released.
        lifecycle.addObserver(this)
        bindClicks()
    }

    private fun bindClicks() {
        setLayoutClick()
        setImageClick()
    }

    /**
     * A tap anywhere on the bubble's constraint layout is forwarded as a message click, with no
     * throttling.
     */
    private fun setLayoutClick() {
        layout.constraintLayout
            .clicks()
            .subscribeWithErrorLog { presenter.onMessageClick() }
            .addTo(disposable)
    }

    /**
     * Only the first tap in each one-second window reaches onImageClick, so taps at 0.2 s and 0.9
     * s produce a single call.
     */
    private fun setImageClick() {
        // Ignore repeated taps within one second
        layout.messageImage
            .clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribeWithErrorLog { presenter.onImageClick() }
            .addTo(disposable)
    }

    override fun onDestroy() {
        // Disposing before the lifecycle's own destroy handling means no click can reach the
        // presenter after this point.
        DisposableOwner.DisposableHelper.dispose(this)
        super<LifecycleContextView>.onDestroy()
    }

    override fun <T : MessageBoxItem> bind(data: T) = presenter.bind(data)

    override fun setMessageDimmed(dim: Boolean) {
        with(layout) {
            // While dimmed, the image is drawn at 70% opacity and the progress bar is shown;
            // undimming restores full opacity and hides the bar.
            messageImage.alpha = if (dim) 0.7f else 1f
            sendProgressBar.setVisible(dim)
        }
    }

    override fun setTimeStampVisible(visible: Boolean) {
        layout.timeStamp.setVisible(visible)
    }

    override fun setTimeStamp(timeStampText: String) {
        layout.timeStamp.text = timeStampText
    }

    override fun loadMessageImage(url: String) {
        // The message bubble's background is used as the mask for the image
        @SuppressLint("CustomViewStyleable")
        val attrs = context.obtainStyledAttributes(
            layout.style.message,
            intArrayOf(android.R.attr.background)
        )

        // When the style sets no background, the lookup returns -1, so no drawable is fetched and
        // no mask is applied.
        val resId = attrs.getResourceId(0, -1)
        // The TypedArray is recycled as soon as the single id has been read.
        attrs.recycle()

        val drawable = if (resId != -1) ContextCompat.getDrawable(context, resId) else null
        // With a drawable the bitmap is masked to its shape, otherwise plain options are used; in
        // both cases the style's placeholder and failure drawables apply.
        val imageOptions = (if (drawable != null) RequestOptions
            .bitmapTransform(DrawableMaskTransformation(drawable)) else RequestOptions())
            .placeholder(layout.style.messageImage.placeholderDrawable)
            .error(layout.style.messageImage.failedDrawable)

        layout.messageImage.loadImage(url, imageOptions)
    }

    override fun loadProfileImage(url: String) = updateProfileImage(url)

    override fun setState(state: State, sender: MessageSender) = StateIconHolder.StateIconHelper.bind(this, state, sender)

    override fun setLayoutClickable(clickable: Boolean) {
        layout.constraintLayout.isClickable = clickable
    }

    override fun setImageClickable(clickable: Boolean) {
        layout.messageImage.isClickable = clickable
    }

    override fun openImage(url: String) = router.openImage(context, url)

    override fun openUserProfile(user: ConversationUser) = router.openUserProfile(context, user)
}
