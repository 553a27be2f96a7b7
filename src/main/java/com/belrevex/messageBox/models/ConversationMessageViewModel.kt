/*
 * Wraps a message with its conversation id, a user and a timestamp string, and takes its sort date
 * from the wrapped message.
 */
package com.belrevex.messageBox.models

import java.util.Date

data class ConversationMessageViewModel(val conversationId: String,
                                        val message: ConversationMessage,
                                        val conversationUser: ConversationUser,
                                        val timeStamp: String) : SortableMessage {
    override val sortByDate: Date = message.sortByDate

}
