package com.belrevex.messageBox.models

class ConversationDescriptorBuilder() {
    /**
     * No id is generated here, unlike ConversationBuilder; conversationId stays exactly as set.
     */
    private var conversationId: String = ""
    private var conversationAd: ConversationAd = ConversationAd.EMPTY

    fun setConversationId(conversationId: String) {
        this.conversationId = conversationId
    }

    fun setConversationAd(conversationAd: ConversationAd) {
        this.conversationAd = conversationAd
    }

    fun build(): ConversationDescriptor {
        return ConversationDescriptor(conversationId, conversationAd)
    }
}
