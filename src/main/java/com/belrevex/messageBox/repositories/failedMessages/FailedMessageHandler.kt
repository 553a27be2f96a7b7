/*
 * Routes failed messages to a text persister or an image persister by their runtime type, and
 * merges both lists when reading. Both persisters are created lazily on first use. A single shared
 * handler is exposed through the companion object.
 */
package com.belrevex.messageBox.repositories.failedMessages

import com.belrevex.messageBox.models.ConversationMessage
import com.belrevex.messageBox.models.SendingImageMessage
import com.belrevex.messageBox.models.SortableMessage
import io.reactivex.Maybe
import io.reactivex.rxkotlin.Maybes

class FailedMessageHandler : FailedMessagePersister {

    private val failedTextMessagePersister: FailedMessagePersister by lazy { DatabaseFailedMessagePersister() }
    private val failedImageMessagePersister: FailedMessagePersister by lazy { FailedImageMessagesRepository() }

    override fun getFailedMessages(conversationId: String): Maybe<List<SortableMessage>> {
        // Maybes.zip emits only when both sources emit. If either completes empty or errors, no
        // combined list is produced. Texts come first and images after, with no sorting here.
        return Maybes.zip(
            failedTextMessagePersister.getFailedMessages(conversationId),
            failedImageMessagePersister.getFailedMessages(conversationId)
        ) { failedTexts, failedImages ->
            failedTexts + failedImages
        }
    }

    override fun saveMessage(message: SortableMessage) {
        // Messages of any other type are ignored without an error.
        when(message) {
            is ConversationMessage -> failedTextMessagePersister.saveMessage(message)
            is SendingImageMessage -> failedImageMessagePersister.saveMessage(message)
        }
    }

    override fun removeMessage(message: SortableMessage) {
        when(message) {
            is ConversationMessage -> failedTextMessagePersister.removeMessage(message)
            is SendingImageMessage -> failedImageMessagePersister.removeMessage(message)
        }
    }

    private object Holder {
        val instance = FailedMessageHandler()
    }

    companion object {
        /**
         * The handler is built once, on first access.
         */
        val instance: FailedMessageHandler by lazy { Holder.instance }
    }
}
