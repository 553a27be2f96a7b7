/*
 * Data for a failed text message: identifier, text, sort date and the id of its conversation.
 */
package com.belrevex.messageBox.models

import java.util.Date

data class FailedTextMessage(
    val identifier: String,
    val text: String,
    val sortByDate: Date,
    val conversationId: String
)
