/*
 * Wraps a conversation with its draft text, activation flag and formatted timestamp, and sorts by
 * the conversation's own date.
 */
package com.belrevex.messageBox.models

import java.util.Date

data class ConversationViewModel(
    val conversation: Conversation2,
    val draft: String,
    val isActivated: Boolean,
    val timeStamp: String
) : TimedMessage {
    override val sortByDate: Date
        get() = conversation.sortByDate
}
