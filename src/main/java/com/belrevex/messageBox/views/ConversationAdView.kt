/*
 * Shows the ad of the current conversation as a tappable row with an image, a title and a price.
 * The constructor builds the three child views and their constraints, then registers the view as a
 * lifecycle observer. onStart subscribes to the current conversation's ads, and each emission
 * reaches bindConversationAd on the main thread, which fills the children and wires the row click
 * to the ad details screen. Every subscription goes into one CompositeDisposable, which onStop
 * clears, so the view only reacts between start and stop.
 */
package com.belrevex.messageBox.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.RequestOptions
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.R
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.applyStyleLayoutParams
import com.belrevex.messageBox.extensions.loadImage
import com.belrevex.messageBox.extensions.mapToConversationAd
import com.belrevex.messageBox.extensions.subscribeOnMain
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import com.belrevex.messageBox.models.ConversationAd
import com.belrevex.messageBox.repositories.CurrentConversationManager
import com.belrevex.messageBox.style.MessageBoxAdViewStyle
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView

class ConversationAdView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        private val currentConversationSupplier: CurrentConversationManager = CurrentConversationManager.instance
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleContextView {
    /**
     * Lazy, so the MessageBox style provider is only read once init first touches a style.
     */
    private val style: MessageBoxAdViewStyle by lazy { MessageBox.instance.provider.style.messageBoxAdViewStyle }
    private var disposables = CompositeDisposable()
    private lateinit var conversationAdImage: ImageView
    private var titleView: TextView
    private var priceView: TextView

    init {
        // The row spans the parent's full width, and its height comes from its children and their
        // constraints.
        layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)

        @SuppressLint("PrivateResource")
        val attrTypedArray = context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackground))
        // The selectable item background is resolved from the theme attribute and read before
        // recycle, because the TypedArray must not be used after recycling.
        val drawable = ContextCompat.getDrawable(context, attrTypedArray.getResourceId(0, 0))
        attrTypedArray.recycle()

        // White layer underneath the selectable item background
        background = LayerDrawable(arrayOf(ColorDrawable(Color.WHITE), drawable))
        val imageStyleRes = style.conversationAdImage.style
        // The same style resource themes the image and also supplies its layout params.
        conversationAdImage = imageView(imageStyleRes) {
            id = R.id.mb_id_conversationAdImage
            scaleType = ImageView.ScaleType.CENTER_CROP
        }.applyStyleLayoutParams(imageStyleRes)

        titleView = textView(style.conversationAdTitle) {
            id = R.id.mb_id_conversationAdTitle
            // Long titles wrap to two lines and are cut with an ellipsis at the end.
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
        }

        priceView = textView(style.conversationAdPrice) {
            id = R.id.mb_id_conversationAdPrice
            maxLines = 1
        }


        // The image is pinned 8dp from the start, top and bottom, so it follows the row's height.
        applyConstraintSet {
            conversationAdImage {
                connect(
                        START to START of PARENT_ID margin dip(8),
                        TOP to TOP of PARENT_ID margin dip(8),
                        BOTTOM to BOTTOM of PARENT_ID margin dip(8)
                )
            }

            // With width 0 (match constraint), the title fills the space between the image and the
            // price.
            titleView {
                connect(
                        START to END of conversationAdImage margin dip(8),
                        TOP to TOP of PARENT_ID margin dip(6),
                        END to START of priceView margin dip(8)
                )

                horizontalBias = 0f
                width = 0
            }

            priceView {
                connect(
                        TOP to TOP of titleView,
                        END to END of PARENT_ID margin dip(8)
                )

                horizontalBias = 0f
                verticalBias = 0f
                width = 0
                matchConstraintDefaultHeight = 1
            }
        }

        // Registering here makes the lifecycle call onStart and onStop on this view.
        lifecycle.addObserver(this)
    }

    override fun onStart() {
        currentConversationSupplier.conversationObservable
                .mapToConversationAd()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { ad ->
                    bindConversationAd(ad)
                }
                .addTo(disposables)
    }

    private fun bindConversationAd(ad: ConversationAd) {
        val requestOptions = RequestOptions()
                .fallback(style.conversationAdImage.failedDrawable)
                .placeholder(style.conversationAdImage.placeholderDrawable)
        conversationAdImage.loadImage(ad.displayImageUrl, requestOptions)
        titleView.text = ad.displayTitle
        priceView.text = ad.displayPrice

        // Each click opens the details of the ad bound at subscription time, using its identifier.
        this.clicks()
                .subscribeOnMain()
                .subscribeWithErrorLog {
                    MessageBox.instance.provider.router.openAdDetails(context, ad.identifier)
                }
                .addTo(disposables)
    }

    override fun onStop() {
        // clear, unlike dispose, leaves the composite usable, so subscriptions added on the next
        // onStart are not disposed at once.
        disposables.clear()
    }
}
