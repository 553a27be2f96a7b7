/*
 * Declares the calls a conversation screen answers for whoever drives it: a stream of conversation
 * states, loading by conversation id or by ad, action bar titles, the steps of reporting a
 * conversation, and moves to login, a deep link or a network-failure notice.
 */
package com.ebay.app.messageBoxSdk.fragments

import com.belrevex.messageBox.models.ConversationAd
import com.belrevex.messageBox.models.ConversationState
import io.reactivex.Observable

/**
 * The conversation screen as its presenter drives it.
 */
interface ConversationView {
    fun getConversationMessages(): Observable<ConversationState>

    fun loadConversation(conversationId: String)

    fun loadConversationAd(conversationAd: ConversationAd)

    fun refreshActionBarTitle()

    fun reportConversation()

    fun showReportSuccess()

    fun showReportDialog()

    fun invalidateOptionsMenu()

    fun getChatTitle(): String

    fun getChatWithUserTitle(counterPartyName: String): String

    fun showNetworkFailure()

    fun openLogin()

    fun openDeepLink()
}
