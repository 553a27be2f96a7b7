/*
 * Pairs a conversation with the DataSource it came from. The factories fix the source to NETWORK
 * or DISK, and the defaults give a network delivery of Conversation2.EMPTY.
 */
package com.belrevex.messageBox.models

import com.belrevex.messageBox.models.DataSource.DISK
import com.belrevex.messageBox.models.DataSource.NETWORK

data class ConversationDelivery(val source: DataSource = NETWORK, val conversation: Conversation2 = Conversation2.EMPTY) {

    companion object {
        fun fromNetwork(conversation: Conversation2): ConversationDelivery = ConversationDelivery(NETWORK, conversation)

        fun fromDisk(conversation: Conversation2): ConversationDelivery = ConversationDelivery(DISK, conversation)
    }
}
