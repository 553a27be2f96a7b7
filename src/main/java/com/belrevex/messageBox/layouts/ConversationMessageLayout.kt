/*
 * Builds the conversation screen for a Fragment as a themed ConstraintLayout. From top to bottom
 * it stacks an offline banner, an ad container, a sticky top strip and the message list. The
 * compose view and the flagged notice both sit at the bottom. createView makes every view, stores
 * most of them in lateinit fields, and then positions them all in one applyConstraintSet block.
 * Those fields are only assigned once createView has run, so reading them earlier throws
 * UninitializedPropertyAccessException.
 */
package com.belrevex.messageBox.layouts

import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.MessageBoxConfig
import com.belrevex.messageBox.R
import com.belrevex.messageBox.extensions.unwrapContext
import com.belrevex.messageBox.style.MessageBoxStyle
import com.belrevex.messageBox.views.ComposeMessageViewImpl
import com.belrevex.messageBox.views.ContextWrappedTextView
import com.belrevex.messageBox.views.ConversationMessageRecyclerView
import com.belrevex.messageBox.views.OfflineModeView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.barrier
import org.jetbrains.anko.constraint.layout.themedConstraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.themedLinearLayout
import org.jetbrains.anko.wrapContent

/**
 * The defaults call MessageBox.instance, so building this with no arguments reads from
 * that instance right away.
 */
internal class ConversationMessageLayout(
    private val style: MessageBoxStyle = MessageBox.instance.provider.style,
    private val config: MessageBoxConfig = MessageBox.instance.provider.config
) : AnkoComponent<Fragment> {

    /**
     * Assigned inside createView and readable from outside the class, so each new createView call
     * replaces the references.
     */
    lateinit var adViewContainer: FrameLayout
    lateinit var recyclerView: ConversationMessageRecyclerView
    lateinit var composeMessage: ComposeMessageViewImpl
    lateinit var flaggedView: TextView
    lateinit var stickyTopView: LinearLayout
    /**
     * Only used as an anchor for the recycler view's bottom edge, so it stays private.
     */
    private lateinit var bottomBarrier: Barrier

    override fun createView(ui: AnkoContext<Fragment>): View = with(ui) {
        themedConstraintLayout(style.conversationRecyclerView.containerLayout) {
            // Carry the theme of the base context over to the themed layout context
            val theme = (context.unwrapContext() as? ContextThemeWrapper)?.theme
            // If the unwrapped base context is not a ContextThemeWrapper, the layout keeps the
            // theme it was built with.
            if (theme != null) {
                (context as? ContextThemeWrapper)?.theme?.run { setTo(theme) }
            }

            layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)

            // Kept as a local because only the constraint set below refers to it; it is
            // constrained only on top and start.
            val offlineView = ankoView({ OfflineModeView(it) }, theme = style.offlineModeTextView) {
            }.lparams(width = matchParent, height = wrapContent)

            // A width of 0 means match constraints, so the START and END links to the parent below
            // give it the full width.
            adViewContainer = frameLayout {
                id = R.id.mb_id_adViewContainer
            }.lparams(width = 0, height = wrapContent)

            stickyTopView = themedLinearLayout(style.stickyViewContainer) {
                id = R.id.mb_id_stickyTopView
            }.lparams(width = 0, height = wrapContent)

            // Width and height of 0 let ConstraintLayout size the list between the sticky strip
            // and the bottom barrier.
            recyclerView = ankoView({ ConversationMessageRecyclerView(it) }, theme = style.conversationRecyclerView.recyclerView) {
                id = R.id.mb_id_conversationMessageRecyclerView
                // With clipping off, the 4dp top and bottom padding adds space at both ends of the
                // list, and items still scroll through that space.
                clipToPadding = false
                setPadding(0, dip(4), 0, dip(4))
            }.lparams(width = 0, height = 0)

            // No lparams call, so it keeps the container's default layout params. Its 4dp
            // elevation is below the flagged view's 6dp.
            composeMessage = ankoView({ ComposeMessageViewImpl(it) }, theme = style.composeMessageStyle.containerLayout) {
                id = R.id.mb_id_composeMessageView
                ViewCompat.setElevation(this, dip(4).toFloat())
            }

            // A TOP barrier sits at the higher of the two referenced views' top edges. For
            // example, if the compose view's top is at 840px and the flagged view's top is at
            // 760px, the barrier lies at 760px and the list ends there.
            bottomBarrier = barrier {
                id = R.id.mb_id_bottomBarrier
                referencedIds = intArrayOf(R.id.mb_id_composeMessageView, R.id.mb_id_flaggedViewText)
                type = Barrier.TOP
            }

            flaggedView = ankoView({ ContextWrappedTextView(it) }, theme = style.conversationFlaggedTextView) {
                id = R.id.mb_id_flaggedViewText
                ViewCompat.setElevation(this, dip(6).toFloat())
            }.lparams(width = 0, height = dip(80))

            // All constraints are applied after every view exists, because the set refers to the
            // views' ids.
            applyConstraintSet {
                offlineView {
                    connect(
                        TOP to TOP of PARENT_ID,
                        START to START of PARENT_ID
                    )
                }
                adViewContainer {
                    connect(
                        START to START of PARENT_ID,
                        TOP to BOTTOM of offlineView,
                        END to END of PARENT_ID
                    )
                }
                // This view's bottom and the list's top point at each other, which
                // ConstraintLayout treats as a vertical chain.
                stickyTopView {
                    connect(
                        START to START of PARENT_ID,
                        TOP to BOTTOM of adViewContainer margin dip(1),
                        END to END of PARENT_ID,
                        BOTTOM to TOP of recyclerView
                    )
                }
                recyclerView {
                    connect(
                        START to START of PARENT_ID,
                        END to END of PARENT_ID,
                        TOP to BOTTOM of stickyTopView margin dip(-4),
                        BOTTOM to TOP of bottomBarrier margin dip(-4)
                    )
                    // A bias of 0 pins the list to the start and top of its constraint box, and 0
                    // is ConstraintSet.MATCH_CONSTRAINT_SPREAD for width.
                    horizontalBias = 0f
                    verticalBias = 0f
                    matchConstraintDefaultWidth = 0
                }
                // Inset 8dp from each side and 16dp from the bottom.
                composeMessage {
                    connect(
                        START to START of PARENT_ID margin dip(8),
                        BOTTOM to BOTTOM of PARENT_ID margin dip(16),
                        END to END of PARENT_ID margin dip(8)
                    )
                }
                // Flush with the parent's bottom and sides, so it covers the compose area and
                // draws above it thanks to its higher elevation.
                flaggedView {
                    connect(
                        START to START of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID,
                        END to END of PARENT_ID
                    )
                }
            }
        }
    }
}
