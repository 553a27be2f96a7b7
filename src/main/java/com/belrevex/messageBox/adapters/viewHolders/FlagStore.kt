package com.belrevex.messageBox.adapters.viewHolders

/**
 * Takes clicks and long clicks on a conversation row, with the conversation id and whether the row
 * is activated.
 */
interface FlagStore {
    fun onConversationClicked(conversationId: String, isActivated: Boolean)
    fun onConversationLongClicked(conversationId: String, isActivated: Boolean): Boolean
}
