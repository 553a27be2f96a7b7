/*
 * View side of the conversation list: shows rows and opens one.
 */
package com.belrevex.messageBox.adapters

import com.belrevex.messageBox.models.TimedMessage

interface ConversationListView {
    fun showConversations(list: List<TimedMessage>)
    fun openConversation(conversationId: String)
}
