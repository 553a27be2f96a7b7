/*
 * Loads a conversation's messages by pairing the aggregator's conversation messages with any
 * profile nudge messages and merging both into one list of sortable messages.
 */
package com.ebay.app.messageBoxSdk.messagetype

import com.ebay.app.messageBox.models.MBMessageInterface
import com.belrevex.messageBox.ConversationLoader
import com.belrevex.messageBox.models.ConversationDescriptor
import com.belrevex.messageBox.models.SortableMessage
import io.reactivex.Single
import io.reactivex.functions.BiFunction

class ConversationMessagesSource : ConversationLoader {

    class MessagesCombiner : BiFunction<List<MBMessageInterface>, List<MBMessageInterface>, List<SortableMessage>> {
        /**
         * The first list's items come before the second's, and every item must also be a
         * SortableMessage or the cast throws ClassCastException.
         */
        override fun apply(paymentMessages: List<MBMessageInterface>, profileMessages: List<MBMessageInterface>): List<SortableMessage> =
            (paymentMessages + profileMessages).map { it as SortableMessage }.toMutableList()
    }

    /**
     * Fresh sources are built on each call, and zip emits only after both Singles succeed, failing
     * if either fails.
     */
    override fun loadConversations(conversationDescriptor: ConversationDescriptor): Single<List<SortableMessage>> =
        Single.zip(
            ConversationAggregator().getConversationMessages(conversationDescriptor),
            ProfileNudgeSource().fetchProfileNudgeMessages(conversationDescriptor),
            MessagesCombiner())
}
