/*
 * Sealed base for message rows: createView builds a full-width, wrap-height ConstraintLayout and
 * adds the profile image, message image, timestamp, status icon and progress bar, each themed from
 * the abstract style. It then applies the constraint lambda that a subclass returns from
 * buildConstraints. Every view reference is lateinit and set only here, so reading one before
 * createView throws.
 */
package com.belrevex.messageBox.layouts

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belrevex.messageBox.R
import com.belrevex.messageBox.extensions.applyStyleLayoutParams
import com.belrevex.messageBox.style.MessageBoxMessageStyle
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.themedImageView
import org.jetbrains.anko.themedTextView

sealed class MessageLayout : AnkoComponent<Context> {
    lateinit var profileImage: ImageView
        private set
    lateinit var messageImage: ImageView
        private set
    lateinit var timeStamp: TextView
        private set
    lateinit var messageStatus: ImageView
        private set
    lateinit var sendProgressBar: ProgressBar
        private set
    /**
     * Read during createView, so a subclass must have initialised it by then.
     */
    abstract val style: MessageBoxMessageStyle

    lateinit var constraintLayout: ConstraintLayout
        private set


    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        constraintLayout = constraintLayout {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // The same style both themes the view and is passed to applyStyleLayoutParams; the
            // message image and status icon follow this pattern too.
            val profileImageSize = style.messageProfileImageView.style
            profileImage = themedImageView(profileImageSize) {
                // Ids let the ConstraintSet refer to these views.
                id = R.id.mb_id_profileImage
                // Removes the view's default background.
                background = null
            }.applyStyleLayoutParams(profileImageSize)

            val messageImageSize = style.messageImage.style
            messageImage = themedImageView(messageImageSize) {
                id = R.id.mb_id_messageText
                // Fills the view's bounds, cropping the image's overflow rather than letterboxing
                // it.
                scaleType = ImageView.ScaleType.CENTER_CROP
            }.applyStyleLayoutParams(messageImageSize)




            timeStamp = themedTextView(style.messageTimestamp) {
                id = R.id.mb_id_timeStamp
            }

            val messageStatusSize = style.messageStatus.style
            messageStatus = themedImageView(messageStatusSize) {
                id = R.id.mb_id_messageStatus
            }.applyStyleLayoutParams(messageStatusSize)

            sendProgressBar = progressBar {
                id = R.id.mb_id_progressBar
                background = null
            }.lparams(dip(32), dip(32))

            // Runs last because the constraint lambda references the views assigned above; running
            // it earlier would hit uninitialised lateinit properties.
            applyConstraintSet(buildConstraints(this))
        }
        constraintLayout
    }

    // Constraints applied to the views created in createView
    abstract fun buildConstraints(constraintLayout: _ConstraintLayout): ConstraintSetBuilder.() -> Unit

}
