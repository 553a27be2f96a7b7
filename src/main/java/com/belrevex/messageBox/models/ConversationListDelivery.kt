/*
 * Wraps a list of timed entries with the DataSource it came from. fromNetwork and fromDisk fix the
 * source, and the defaults describe an empty network delivery. The list is typed as TimedMessage,
 * so Conversation2 items fit it.
 */
package com.belrevex.messageBox.models

import com.belrevex.messageBox.models.DataSource.DISK
import com.belrevex.messageBox.models.DataSource.NETWORK

data class ConversationListDelivery(val source: DataSource = NETWORK, val conversationsList: List<TimedMessage> = emptyList()) {

    companion object {
        fun fromNetwork(conversationsList: List<TimedMessage>): ConversationListDelivery = ConversationListDelivery(NETWORK, conversationsList)

        fun fromDisk(conversationsList: List<TimedMessage>): ConversationListDelivery = ConversationListDelivery(DISK, conversationsList)
    }
}
