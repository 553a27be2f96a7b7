/*
 * Contract for reading failed messages by conversation and for saving and removing them, shared by
 * the text, image and combined stores.
 */
package com.belrevex.messageBox.repositories.failedMessages

import com.belrevex.messageBox.models.SortableMessage
import io.reactivex.Maybe

interface FailedMessagePersister {
    fun getFailedMessages(conversationId: String): Maybe<List<SortableMessage>>
    fun saveMessage(message: SortableMessage)
    fun removeMessage(message: SortableMessage)
}
