/*
 * Wraps a system message with a timestamp string and sorts by that message's date.
 */
package com.belrevex.messageBox.models

import java.util.Date

data class ConversationSystemMessageViewModel(val message: SystemMessage, val timeStamp: String) : SortableMessage {
    override val sortByDate: Date = message.sortByDate
}
