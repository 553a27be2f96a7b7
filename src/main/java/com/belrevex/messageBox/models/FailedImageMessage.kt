/*
 * Data for a failed image message, including its content Uri and the id of its conversation.
 */
package com.belrevex.messageBox.models

import android.net.Uri
import java.util.Date

data class FailedImageMessage(
    val identifier: String,
    val text: String,
    val sortByDate: Date,
    val uri: Uri,
    val conversationId: String
)
