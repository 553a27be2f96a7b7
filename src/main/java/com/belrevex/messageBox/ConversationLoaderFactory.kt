/*
 * Wraps a conversation-to-canned-messages function in a ConversationMessagesLoader; by default
 * that function emits an empty list.
 */
package com.belrevex.messageBox

import com.belrevex.messageBox.models.CannedMessage
import com.belrevex.messageBox.models.Conversation2
import io.reactivex.Single

class ConversationLoaderFactory {

    var loaderFunction: (Conversation2) -> Single<List<CannedMessage>> = { Single.just(emptyList()) }
        private set

    /**
     * The loader looks up loaderFunction on each call, not when it is created.
     */
    fun createLoader(): ConversationMessagesLoader = object : ConversationMessagesLoader {
        override fun loadMessages(conversation: Conversation2): Single<List<CannedMessage>> = loaderFunction(conversation)
    }
}
