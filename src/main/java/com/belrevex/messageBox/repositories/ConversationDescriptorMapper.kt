/*
 * Turns a network Conversation2 into a ConversationDelivery, written as an RxJava Function so it
 * can be passed straight to a map operator.
 */
package com.belrevex.messageBox.repositories

import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.ConversationDelivery
import io.reactivex.functions.Function

internal object ConversationDescriptorMapper : Function<Conversation2, ConversationDelivery> {
    override fun apply(conversation: Conversation2?): ConversationDelivery {
        // RxJava 2 never emits null, so the assertion only bridges the nullable Java parameter.
        return mapToDetails(conversation!!)
    }

    private fun mapToDetails(conversation: Conversation2): ConversationDelivery {
        return ConversationDelivery.fromNetwork(conversation)
    }
}
