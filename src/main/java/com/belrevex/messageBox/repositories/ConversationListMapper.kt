/*
 * Turns a list of TimedMessage values into a ConversationListDelivery, written as an RxJava
 * Function so it can be handed directly to a map operator.
 */
package com.belrevex.messageBox.repositories

import com.belrevex.messageBox.models.ConversationListDelivery
import com.belrevex.messageBox.models.TimedMessage
import io.reactivex.functions.Function

internal object ConversationListMapper : Function<List<TimedMessage>, ConversationListDelivery> {

    /**
     * The assertion bridges the nullable Java parameter; RxJava 2 never passes a null item.
     */
    override fun apply(conversationsList: List<TimedMessage>?): ConversationListDelivery = mapToConversationList(conversationsList!!)

    private fun mapToConversationList(conversationsList: List<TimedMessage>): ConversationListDelivery {
        return ConversationListDelivery.fromNetwork(conversationsList)
    }
}
