/*
 * Tracks an image being sent by its uri, and takes its sort date from the wrapped message.
 */
package com.belrevex.messageBox.models

import android.net.Uri
import java.util.Date

data class SendingImageMessage(
    val uri: Uri,
    val message: ConversationMessage
) : SortableMessage {
    override val sortByDate: Date
        get() = message.sortByDate
}
