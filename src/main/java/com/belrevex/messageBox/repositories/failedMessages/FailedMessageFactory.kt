/*
 * Rebuilds a stored failed text as a sortable message for display.
 */
package com.belrevex.messageBox.repositories.failedMessages

import com.belrevex.messageBox.models.ConversationMessageBuilder
import com.belrevex.messageBox.models.FailedTextMessage
import com.belrevex.messageBox.models.MessageSender
import com.belrevex.messageBox.models.SortableMessage
import com.belrevex.messageBox.models.State

fun toMessage(failedText: FailedTextMessage): SortableMessage {
    return createFailedMessage(failedText)
}

/**
 * Identifier, text and sort date come from the stored row. Sender is fixed to ME and state to
 * FAILED for every result.
 */
private fun createFailedMessage(failedText: FailedTextMessage): SortableMessage {
    val builder = ConversationMessageBuilder()
    builder.setIdentifier(failedText.identifier)
    builder.setText(failedText.text)
    builder.setSortByDate(failedText.sortByDate)
    builder.setSender(MessageSender.ME)
    builder.setState(State.FAILED)
    return builder.build()
}
