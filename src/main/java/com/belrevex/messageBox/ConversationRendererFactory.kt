/*
 * Builds a ConversationRenderer whose three methods forward to function properties: one adds an
 * empty-state text, one adds an ad view at most once per empty parent, and one does nothing.
 */
package com.belrevex.messageBox

import android.view.LayoutInflater
import android.view.ViewGroup
import com.belrevex.messageBox.models.ConversationState
import com.belrevex.messageBox.views.ConversationAdView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView

class ConversationRendererFactory {

    /**
     * Appends a TextView showing the no-conversations string as a new child of the parent; the
     * inflater is not used.
     */
    val emptyStateRenderer: (LayoutInflater, ViewGroup) -> Unit = { _, parent ->
        parent.textView {
            textResource = R.string.mb_string_no_conversations
        }
    }

    val adViewRenderer: (LayoutInflater, ViewGroup, io.reactivex.Observable<ConversationState>) -> Unit = { _, parent, _ ->
        if (parent.childCount == 0) {
            // Anko creates the ad view with the parent's context and adds it as the parent's
            // child.
            parent.ankoView({ ConversationAdView(it) }, theme = 0) {
                // A fixed id lets other code find this ad view inside the parent.
                id = R.id.mb_id_adView
            }
            // Elevation is set on the parent, not the ad view; dip converts 3 dp to pixels, e.g. 6
            // px at density 2.0.
            androidx.core.view.ViewCompat.setElevation(parent, parent.dip(3).toFloat())
        }
    }

    /**
     * No header is added and the state stream is never subscribed here.
     */
    val headerViewRenderer: (LayoutInflater, ViewGroup, io.reactivex.Observable<ConversationState>) -> Unit = { _, _, _ -> }

    /**
     * Each call returns a new object that forwards to the properties above.
     */
    fun createRenderer(): ConversationRenderer = object : ConversationRenderer {
        override fun showEmptyState(layoutInflater: LayoutInflater, parent: ViewGroup) {
            emptyStateRenderer(layoutInflater, parent)
        }

        override fun addAdView(layoutInflater: LayoutInflater, parent: ViewGroup, conversationChanges: io.reactivex.Observable<ConversationState>) {
            adViewRenderer(layoutInflater, parent, conversationChanges)
        }

        override fun addHeaderView(layoutInflater: LayoutInflater, parent: ViewGroup, conversationChanges: io.reactivex.Observable<ConversationState>) {
            headerViewRenderer(layoutInflater, parent, conversationChanges)
        }
    }
}
