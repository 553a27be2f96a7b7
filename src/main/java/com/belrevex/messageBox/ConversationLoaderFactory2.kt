/*
 * Wraps a function-typed loader in a ConversationLoader object, so callers get the interface while
 * the loading logic lives in one lambda.
 */
package com.belrevex.messageBox

import com.belrevex.messageBox.models.ConversationDescriptor
import com.belrevex.messageBox.models.SortableMessage
import io.reactivex.Single

class ConversationLoaderFactory2 {
    
    /**
     * The default ignores the descriptor and emits an empty list at once; as a val, it cannot be
     * reassigned later.
     */
    val conversationLoader: (ConversationDescriptor) -> Single<List<SortableMessage>> = { Single.just(mutableListOf()) }

    fun createLoader(): ConversationLoader = object: ConversationLoader {
        override fun loadConversations(conversationDescriptor: ConversationDescriptor): Single<List<SortableMessage>> {
            // Each call forwards the descriptor unchanged.
            return conversationLoader(conversationDescriptor)
        }
    }
}
