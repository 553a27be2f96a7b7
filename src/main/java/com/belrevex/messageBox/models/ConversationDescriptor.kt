/*
 * Carries a conversation id together with the ad it concerns.
 */
package com.belrevex.messageBox.models

data class ConversationDescriptor(
        val conversationId: String,
        val conversationAd: ConversationAd
)
