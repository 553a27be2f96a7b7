/*
 * Declares the view-building steps for a conversation screen, each adding content to a given
 * parent ViewGroup.
 */
package com.belrevex.messageBox

import android.view.LayoutInflater
import android.view.ViewGroup
import com.belrevex.messageBox.models.ConversationState

interface ConversationRenderer {
    fun showEmptyState(layoutInflater: LayoutInflater, parent: ViewGroup)

    /**
     * The state stream is passed so an implementation can react to later conversation changes, not
     * just the current one.
     */
    fun addAdView(layoutInflater: LayoutInflater, parent: ViewGroup, conversationChanges: io.reactivex.Observable<ConversationState>)

    fun addHeaderView(layoutInflater: LayoutInflater, parent: ViewGroup, conversationChanges: io.reactivex.Observable<ConversationState>)
}
