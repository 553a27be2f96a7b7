package com.belrevex.messageBox

import com.belrevex.messageBox.models.CannedMessage
import com.belrevex.messageBox.models.Conversation2
import io.reactivex.Single

/**
 * This functional interface exposes a method to load the canned messages of a conversation
 */
fun interface ConversationMessagesLoader {
    /**
     * The Single emits the canned messages for the given conversation.
     */
    fun loadMessages(conversation: Conversation2): Single<List<CannedMessage>>
}
