/*
 * Declares how a conversation's messages are fetched, as one sortable list emitted by an RxJava
 * Single.
 */
package com.belrevex.messageBox

import com.belrevex.messageBox.models.ConversationDescriptor
import com.belrevex.messageBox.models.SortableMessage
import io.reactivex.Single

interface ConversationLoader {
    fun loadConversations(conversationDescriptor: ConversationDescriptor): Single<List<SortableMessage>>
}
