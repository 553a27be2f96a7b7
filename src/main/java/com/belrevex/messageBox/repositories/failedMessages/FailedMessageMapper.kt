/*
 * Rebuilds a stored FailedImageMessage as a SendingImageMessage that wraps its image uri and a
 * ConversationMessage. That message keeps the stored identifier, text and sort date, with sender
 * ME and state FAILED.
 */
package com.belrevex.messageBox.repositories.failedMessages

import com.belrevex.messageBox.models.ConversationMessageBuilder
import com.belrevex.messageBox.models.FailedImageMessage
import com.belrevex.messageBox.models.MessageSender
import com.belrevex.messageBox.models.SendingImageMessage
import com.belrevex.messageBox.models.SortableMessage
import com.belrevex.messageBox.models.State

internal object FailedMessageMapper {

    fun toMessage(failedMessage: FailedImageMessage): SortableMessage = buildMessage(failedMessage)

    private fun buildMessage(failedMessage: FailedImageMessage): SortableMessage {
        val uri = failedMessage.uri
        // Sender and state are not stored in the table, so every rebuilt message gets ME and
        // FAILED whatever it had when it was saved.
        val conversationMessage = ConversationMessageBuilder().apply {
            setIdentifier(failedMessage.identifier)
            setText(failedMessage.text)
            setSortByDate(failedMessage.sortByDate)
            setSender(MessageSender.ME)
            setState(State.FAILED)
        }.build()
        return SendingImageMessage(uri, conversationMessage)
    }
}
