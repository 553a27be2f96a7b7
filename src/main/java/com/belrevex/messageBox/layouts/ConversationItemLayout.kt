/*
 * Builds one conversation row in code with Anko: a ConstraintLayout holding an image, title,
 * subtitle, latest-message line, timestamp, status view and a full-size overlay that starts
 * hidden. Each view is themed from the matching MessageBoxConversationStyle entry, stored in a
 * lateinit field so callers can bind data to it later, and placed by one constraint set applied
 * after all children exist. The image sits on the left, the three text lines stack to its right,
 * and the timestamp and status stack against the right edge.
 */
package com.belrevex.messageBox.layouts

import android.content.Context
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.R
import com.belrevex.messageBox.extensions.applyStyleLayoutParams
import com.belrevex.messageBox.extensions.getStyleMinHeight
import com.belrevex.messageBox.extensions.unwrapContext
import com.belrevex.messageBox.style.MessageBoxConversationStyle
import com.belrevex.messageBox.views.ConversationStatusView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.themedConstraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.themedImageView
import org.jetbrains.anko.themedTextView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * The style defaults to the conversation style of the MessageBox singleton's provider, so that
 * instance must be set up before this class is built without an argument.
 */
@Suppress("MagicNumber")
class ConversationItemLayout(
        val style: MessageBoxConversationStyle = MessageBox.instance.provider.style.conversationStyle
) : AnkoComponent<Context> {

    /**
     * Every lateinit field is assigned only inside createView, so reading any of them before
     * createView runs throws UninitializedPropertyAccessException.
     */
    lateinit var container: ConstraintLayout
    /**
     * Covers the whole row when made visible and is GONE when first built.
     */
    lateinit var activationOverlay: View
    lateinit var conversationImage: ImageView
    lateinit var conversationTitle: TextView
    lateinit var conversationSubTitle: TextView
    lateinit var mostRecentMessage: TextView
    lateinit var timeStamp: TextView
    lateinit var conversationStatus: ConversationStatusView

    /**
     * Returns the same container it stores in the container field, so a caller can keep either the
     * return value or this instance.
     */
    override fun createView(ui: AnkoContext<Context>): View {
        return with(ui) {
            container = themedConstraintLayout(style.containerLayout) {
                // Copy the theme of the host context onto the layout's own themed context
                (context.unwrapContext() as? ContextThemeWrapper)?.theme?.let { hostTheme ->
                    (context as? ContextThemeWrapper)?.theme?.setTo(hostTheme)
                }
                // The minimum height comes from the container style, and the height is otherwise
                // wrap content, so the row grows past that minimum only when its children need
                // more room.
                minHeight = getStyleMinHeight(style.containerLayout)
                layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)

                // A size of 0 by 0 is match-constraints in ConstraintLayout; with all four sides
                // tied to the parent below, the overlay fills the row.
                activationOverlay = view {
                    id = R.id.mb_id_activationOverlay
                    backgroundColor = style.activationOverlayColor
                    visibility = View.GONE
                }.lparams(0, 0)

                // The image gets both its theme and its layout params from this one style entry,
                // so its size is set by the style rather than by the constraints.
                val imageStyle = style.conversationImage.style
                conversationImage = themedImageView(imageStyle) {
                    id = R.id.mb_id_conversationImage
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }.applyStyleLayoutParams(imageStyle)

                conversationTitle = themedTextView(style.conversationTitle) {
                    id = R.id.mb_id_conversationTitle
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }
                conversationSubTitle = themedTextView(style.conversationSubTitle) {
                    id = R.id.mb_id_conversationSubTitle
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }
                mostRecentMessage = themedTextView(style.conversationMostRecentMessage) {
                    id = R.id.mb_id_mostRecentMessage
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }
                // The timestamp is limited to one line but has no ellipsize, unlike the three text
                // lines before it.
                timeStamp = themedTextView(style.conversationTimestamp) {
                    id = R.id.mb_id_timeStamp
                    maxLines = 1
                }
                // A theme of 0 builds the status view without a themed wrapper around the context.
                conversationStatus = ankoView({ ConversationStatusView(it) }, theme = 0) {
                    id = R.id.mb_id_conversationStatus
                }

                // Constraints refer to sibling views by id, so they are applied only after every
                // child has been added and given an id.
                applyConstraintSet {
                    activationOverlay {
                        connect(
                                START to START of PARENT_ID,
                                END to END of PARENT_ID,
                                TOP to TOP of PARENT_ID,
                                BOTTOM to BOTTOM of PARENT_ID
                        )
                    }
                    // With top and bottom both tied to the parent, a fixed-height image is centred
                    // vertically with at least 8dp clear above and below.
                    conversationImage {
                        connect(
                                START to START of PARENT_ID margin dip(8),
                                TOP to TOP of PARENT_ID margin dip(8),
                                BOTTOM to BOTTOM of PARENT_ID margin dip(8)
                        )
                    }
                    // The start sits 10dp past the image's end, so at a density of 2 that gap is
                    // 20px; the end stops 8dp before the timestamp.
                    conversationTitle {
                        connect(
                                START to END of conversationImage margin dip(10),
                                TOP to TOP of PARENT_ID margin dip(6),
                                END to START of timeStamp margin dip(8)
                        )
                        horizontalChainStyle = ConstraintSet.CHAIN_SPREAD
                        horizontalWeight = 1f
                        // A bias of 0 keeps short titles against the image side instead of
                        // centring them in the space left free.
                        horizontalBias = 0f
                    }
                    // Fits vertically between the title and the latest-message line, and
                    // horizontally ends 8dp before the status view rather than the timestamp.
                    conversationSubTitle {
                        connect(
                                START to END of conversationImage margin dip(10),
                                TOP to BOTTOM of conversationTitle margin dip(4),
                                BOTTOM to TOP of mostRecentMessage margin dip(2),
                                END to START of conversationStatus margin dip(8)
                        )
                        horizontalBias = 0f
                        horizontalWeight = .5f
                        horizontalChainStyle = ConstraintSet.CHAIN_SPREAD
                    }
                    // Has no top constraint, so it is anchored only to the row's bottom, 4dp up.
                    mostRecentMessage {
                        connect(
                                START to END of conversationImage margin dip(10),
                                BOTTOM to BOTTOM of PARENT_ID margin dip(4),
                                END to START of timeStamp margin dip(8)
                        )
                        horizontalBias = 0f
                        horizontalWeight = 1f
                        horizontalChainStyle = ConstraintSet.CHAIN_SPREAD
                    }
                    // Pinned to the top-right corner; both the title and the latest-message line
                    // end against its start.
                    timeStamp {
                        connect(
                                END to END of PARENT_ID margin dip(8),
                                TOP to TOP of PARENT_ID margin dip(8)
                        )
                    }
                    // Hangs 2dp below the timestamp and keeps the same right edge.
                    conversationStatus {
                        connect(
                                END to END of PARENT_ID margin dip(8),
                                TOP to BOTTOM of timeStamp margin dip(2)
                        )
                    }
                }
            }
            container
        }
    }
}
