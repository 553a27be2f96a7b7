/*
 * Contract of the conversation list screen: it exposes list scroll events, the visibility of the
 * list and the empty state, and the refresh indicator and callback.
 */
package com.belrevex.messageBox.layouts

import com.jakewharton.rxbinding2.support.v7.widget.RecyclerViewScrollEvent
import io.reactivex.Observable

interface ConversationListView {
    fun scrollEvents(): Observable<RecyclerViewScrollEvent>
    fun setRecyclerViewVisible(visible: Boolean)
    fun setEmptyViewVisible(visible: Boolean)
    fun setRefreshing(refreshing: Boolean)
    fun setOnRefreshListener(refresh: () -> Unit)
}
