/*
 * Collects the four MessageDescriptor fields through chained setters that each return the builder,
 * then build() copies the current values into a new descriptor. Any field that is never set stays
 * an empty string.
 */
package com.belrevex.messageBox.models

class MessageDescriptorBuilder {
    private var conversationId = ""
    private var messageText = ""
    private var messageId: String = ""
    private var adId: String = ""

    fun setConversationId(conversationId: String) = apply {
        this.conversationId = conversationId
    }

    fun setMessageText(messageText: String) = apply {
        this.messageText = messageText
    }

    fun setMessageId(messageId: String) = apply {
        this.messageId = messageId
    }

    fun setAdId(adId: String) = apply {
        this.adId = adId
    }

    fun build(): MessageDescriptor {
        return MessageDescriptor(conversationId, messageText, messageId, adId)
    }
}
