/*
 * Sealed base for message row layouts. It builds a constraint layout holding a profile image,
 * message text, timestamp, send progress bar and status icon, and leaves their placement to
 * subclasses. Each subclass supplies a style and a constraint block. createView assigns every
 * lateinit view field before it applies that block, so the block can reference the views by their
 * ids. None of the fields can be used before createView runs.
 */
package com.belrevex.messageBox.layouts

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.MATCH_CONSTRAINT
import com.belrevex.messageBox.R
import com.belrevex.messageBox.extensions.applyStyleLayoutParams
import com.belrevex.messageBox.style.MessageBoxMessageStyle
import com.belrevex.messageBox.views.ContextWrappedTextView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.themedImageView
import org.jetbrains.anko.themedTextView

sealed class MessageItemLayout : AnkoComponent<Context> {

    /**
     * Read throughout createView, so a subclass must have it available before the view is built.
     */
    abstract val style: MessageBoxMessageStyle

    lateinit var constraintLayout: ConstraintLayout
    lateinit var profileImage: ImageView
    lateinit var message: ContextWrappedTextView
    lateinit var timeStamp: TextView
    lateinit var sendProgressBar: ProgressBar
    lateinit var messageStatus: ImageView

    /**
     * Receives the layout under construction; the returned block is applied only after all
     * children exist.
     */
    abstract fun createConstraintSet(view: _ConstraintLayout): ConstraintSetBuilder.() -> Unit

    override fun createView(ui: AnkoContext<Context>): View {
        constraintLayout = with(ui) {
            constraintLayout {
                layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)

                style.messageProfileImageView.style.let {
                    profileImage = themedImageView(it) {
                        id = R.id.mb_id_profileImage
                        // Clears the background after the themed style is applied, so any
                        // background from that style is not shown.
                        background = null
                    }.applyStyleLayoutParams(it)
                }
                // MATCH_CONSTRAINT width means the message width comes entirely from the
                // subclass's horizontal constraints.
                message = ankoView({ ContextWrappedTextView(it) }, style.message) {
                    id = R.id.mb_id_messageText
                }.lparams(MATCH_CONSTRAINT, WRAP_CONTENT)

                timeStamp = themedTextView(style.messageTimestamp) {
                    id = R.id.mb_id_timeStamp
                }
                // Fixed at 16dp square regardless of style.
                sendProgressBar = progressBar {
                    id = R.id.mb_id_progressBar
                }.lparams(
                    width = dip(16),
                    height = dip(16)
                )
                style.messageStatus.style.let { messageStatusStyle ->
                    messageStatus = themedImageView(messageStatusStyle) {
                        id = R.id.mb_id_messageStatusImage
                    }.applyStyleLayoutParams(messageStatusStyle)
                }
                // Runs last so every child id referenced by the constraints is already in the
                // layout.
                applyConstraintSet(createConstraintSet(this))
            }
        }
        return constraintLayout
    }

}
