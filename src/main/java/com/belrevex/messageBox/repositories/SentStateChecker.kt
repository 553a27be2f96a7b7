/*
 * Decides whether a message counts as sent. A sending image message is judged by the state of the
 * message it wraps, a conversation message by its own state, and any other kind never counts.
 */
package com.belrevex.messageBox.repositories

import com.belrevex.messageBox.models.ConversationMessage
import com.belrevex.messageBox.models.SendingImageMessage
import com.belrevex.messageBox.models.SortableMessage
import com.belrevex.messageBox.models.State

/**
 * Checks whether a [SortableMessage] is already considered as SENT
 */
fun isSent(message: SortableMessage): Boolean {
    return isSentMessage(message)
}

private fun isSentMessage(message: SortableMessage): Boolean {
    return when (message) {
        is SendingImageMessage -> message.message.state == State.SENT
        is ConversationMessage -> message.state == State.SENT
        else -> false
    }
}
