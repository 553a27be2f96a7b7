/*
 * Chained builder for ConversationDescriptor. Both fields start empty, so build without setters
 * yields an empty id and ConversationAd.EMPTY.
 */
package com.belrevex.messageBox.models

class ConversationDescriptorBuilder() {
    /**
     * Unlike the other builders, this one generates no local id.
     */
    private var conversationId: String = ""
    private var conversationAd: ConversationAd = ConversationAd.EMPTY

    fun setConversationId(conversationId: String) = apply {
        this.conversationId = conversationId
    }

    fun setConversationAd(conversationAd: ConversationAd) = apply {
        this.conversationAd = conversationAd
    }

    fun build(): ConversationDescriptor {
        return ConversationDescriptor(conversationId, conversationAd)
    }
}
