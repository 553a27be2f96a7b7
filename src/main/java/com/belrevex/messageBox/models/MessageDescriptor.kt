/*
 * An immutable record of the conversation id, message text, message id and ad id strings.
 */
package com.belrevex.messageBox.models

data class MessageDescriptor(
    val conversationId: String,
    val messageText: String,
    val messageId: String,
    val adId: String
)
