/*
 * A single message with text, sender and state, ordered among other SortableMessage entries by
 * sortByDate.
 */
package com.belrevex.messageBox.models

import java.util.Date

data class ConversationMessage(val identifier: String,
                               val text: String,
                               override val sortByDate: Date,
                               val sender: MessageSender,
                               val state: State) : SortableMessage
