/*
 * Builds the conversation list screen for a Fragment as a themed constraint layout: an offline
 * banner is pinned to the top, and a swipe-to-refresh area fills the space below it. That area
 * stacks the message list and an empty-state container in one frame. createView must run first,
 * because it assigns the lateinit view fields that every ConversationListView method reads. Those
 * methods only forward visibility, refresh state and scroll events to these views.
 */
package com.belrevex.messageBox.layouts

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.ConversationRenderer
import com.belrevex.messageBox.R
import com.belrevex.messageBox.extensions.setVisible
import com.belrevex.messageBox.extensions.unwrapContext
import com.belrevex.messageBox.style.MessageBoxStyle
import com.belrevex.messageBox.views.MessageListView
import com.belrevex.messageBox.views.OfflineModeView
import com.jakewharton.rxbinding2.support.v7.widget.RecyclerViewScrollEvent
import com.jakewharton.rxbinding2.support.v7.widget.scrollEvents
import io.reactivex.Observable
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.themedConstraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.support.v4.swipeRefreshLayout

/**
 * Builds the conversation list screen. By default, style and empty-state renderer come from the
 * MessageBox provider.
 */
class ConversationListLayout(
    private val style: MessageBoxStyle =
        MessageBox.instance.provider.style,
    private val viewProvider: ConversationRenderer =
        MessageBox.instance.provider.viewProvider
) : ConversationListView, AnkoComponent<Fragment> {

    /**
     * Public lateinit fields are set only inside createView, so reading them before the view is
     * built throws UninitializedPropertyAccessException.
     */
    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: MessageListView
    /**
     * Starts GONE, is filled by the renderer's empty state during createView, and is shown or
     * hidden only through setEmptyViewVisible.
     */
    private lateinit var emptyViewContainer: ViewGroup

    override fun createView(ui: AnkoContext<Fragment>) = with(ui) {
        themedConstraintLayout(style.conversationsListRecyclerView.containerLayout) {
            // Carry the theme of the unwrapped context over to this layout's context
            context.unwrapContext().let {
                // If the unwrapped context is not a ContextThemeWrapper, nothing is copied and the
                // layout keeps the theme from the containerLayout style. Otherwise setTo makes
                // this layout's theme hold the same attributes as the host's theme.
                val theme = (it as? ContextThemeWrapper)?.theme
                if (theme != null) {
                    (context as? ContextThemeWrapper)?.theme?.setTo(theme)
                }
            }
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            // A generated id is required because the constraint set below targets this view by id
            // for the TOP-to-BOTTOM link.
            val offlineView = ankoView({ OfflineModeView(it) }, style.offlineModeTextView) {
                id = View.generateViewId()
            }.lparams(MATCH_PARENT, WRAP_CONTENT)
            // The 0 height passed to lparams below is a match-constraint height, so the
            // constraints decide it: it stretches from the offline view's bottom to the parent's
            // bottom.
            refreshLayout = swipeRefreshLayout {
                id = R.id.mb_id_conversationListSwipeRefreshLayout
                // The recycler and the empty container share one full-size frame, and the empty
                // container is added later, so it draws on top when both are visible.
                frameLayout {
                    layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                    recyclerView = ankoView(
                        { MessageListView(it) },
                        style.conversationsListRecyclerView.recyclerView
                    ) {
                        id = R.id.mb_id_conversationRecyclerView
                        // Adds 4dp above and below the list; with clipToPadding off, items still
                        // scroll through that padding instead of being cut at it.
                        setPadding(0, dip(4), 0, dip(4))
                        clipToPadding = false
                        layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                    }
                    emptyViewContainer = frameLayout {
                        id = R.id.mb_id_conversationEmptyView
                        visibility = View.GONE
                    }.lparams(MATCH_PARENT, MATCH_PARENT)
                }
            }.lparams(MATCH_PARENT, 0)
            // Must run after emptyViewContainer is assigned above, or it throws; the inflater uses
            // the unwrapped context.
            viewProvider.showEmptyState(
                LayoutInflater.from(context.unwrapContext()),
                emptyViewContainer
            )
            applyConstraintSet {
                offlineView {
                    connect(
                        TOP to TOP of PARENT_ID,
                        START to START of PARENT_ID
                    )
                }
                // Pinned on all four sides, so refreshLayout takes all space left below the
                // offline banner.
                refreshLayout {
                    connect(
                        START to START of PARENT_ID,
                        END to END of PARENT_ID,
                        TOP to BOTTOM of offlineView,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                    // Zero biases keep the view at the top and start if the constraints leave
                    // slack; default 0 for match constraints selects spread, so it fills its
                    // constrained width and height.
                    horizontalBias = 0.0f
                    verticalBias = 0.0f
                    matchConstraintDefaultWidth = 0
                    matchConstraintDefaultHeight = 0
                }
            }
        }
    }

    /**
     * Each call builds a new observable from the current recyclerView and is valid only after
     * createView.
     */
    override fun scrollEvents(): Observable<RecyclerViewScrollEvent> {
        return recyclerView.scrollEvents()
    }

    override fun setRecyclerViewVisible(visible: Boolean) {
        recyclerView.setVisible(visible)
    }

    /**
     * Toggles only the empty container; callers must hide the list separately if both should not
     * show.
     */
    override fun setEmptyViewVisible(visible: Boolean) {
        emptyViewContainer.setVisible(visible)
    }

    override fun setRefreshing(refreshing: Boolean) {
        refreshLayout.isRefreshing = refreshing
    }

    /**
     * SwipeRefreshLayout keeps a single listener, so each call replaces the previously installed
     * callback.
     */
    override fun setOnRefreshListener(refresh: () -> Unit) {
        refreshLayout.setOnRefreshListener(RefreshListener(refresh))
    }

}
