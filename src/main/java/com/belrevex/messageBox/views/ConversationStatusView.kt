/*
 * Shows a conversation's status as an image with an unread badge text centered in the view, using
 * styles from the MessageBox provider. Each of the three show methods first calls clearStatus and
 * then sets the image drawable, and showUnreadCount also sets the badge text, so only one status
 * shows at a time. The view adds itself as observer to the lifecycle of the first LifecycleOwner
 * found by unwrapping its context, so construction throws if there is none.
 */
package com.belrevex.messageBox.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.R
import com.belrevex.messageBox.extensions.applyStyleLayoutParams
import com.belrevex.messageBox.style.MessageBoxConversationStatusStyle
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.padding
import org.jetbrains.anko.themedImageView
import org.jetbrains.anko.themedTextView

class ConversationStatusView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), LifecycleContextView {

    /**
     * The lazy value is first read in init, so MessageBox.instance must be set up before this view
     * is constructed.
     */
    private val style: MessageBoxConversationStatusStyle by lazy { MessageBox.instance.provider.style.conversationStyle.conversationStatusStyle }

    lateinit var conversationStatusImage: ImageView
        private set

    var unreadBadge: TextView
        private set

    init {
        padding = 0

        // The same style resource serves as theme and as layout style of the image
        val imageStyleRes = style.conversationStatusImageStyle
        conversationStatusImage = themedImageView(imageStyleRes) {
            id = R.id.mb_id_conversationStatusImage
        }.applyStyleLayoutParams(imageStyleRes)

        unreadBadge = themedTextView(style.conversationUnreadBadgeStyle) {
            id = R.id.mb_id_unreadBadge
            // One line keeps the badge from wrapping, and formatBadgeText shortens counts above
            // nine.
            maxLines = 1
        }

        // Only the badge gets constraints here, pinned to all four parent edges, which centers it.
        // The image keeps the layout params from its style.
        applyConstraintSet {
            unreadBadge {
                connect(
                        START to START of PARENT_ID,
                        END to END of PARENT_ID,
                        TOP to TOP of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID
                )
            }
        }

        // Registering lets the default onDestroy remove this observer again. The lifecycle getter
        // throws IllegalArgumentException if no LifecycleOwner is reached.
        lifecycle.addObserver(this)
    }

    fun showUnreadStatus() {
        clearStatus()
        conversationStatusImage.setImageResource(style.conversationFlaggedDrawable)
    }

    fun showUnreadCount(unreadCount: Int) {
        clearStatus()
        conversationStatusImage.setImageResource(style.conversationBadgeDrawable)
        unreadBadge.text = formatBadgeText(unreadCount)
    }

    /**
     * Counts up to 9 show as digits, e.g. 7 gives "7", and 10 or more show the
     * mb_string_more_than_nine resource. Negative counts are not checked and also show as digits.
     */
    private fun formatBadgeText(unreadCount: Int): String {
        return if (unreadCount > 9) context.getString(R.string.mb_string_more_than_nine) else unreadCount.toString()
    }

    fun showReadStatus() {
        clearStatus()
        conversationStatusImage.setImageResource(style.replyDrawable)
    }

    /**
     * The show methods call this first, so a badge text from a previous count never stays next to
     * a new image.
     */
    fun clearStatus() {
        conversationStatusImage.setImageDrawable(null)
        unreadBadge.text = ""
    }

}
