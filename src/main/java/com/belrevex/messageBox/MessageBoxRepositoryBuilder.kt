/*
 * Produces a MessageBoxRepository whose every method forwards to a function held in a property of
 * this builder. Each property starts with a fixed default: the conversation list is empty, sending
 * completes without a conversation, and each flag, mark and delete completes at once.
 * createRepository returns an anonymous object that looks up these properties on each call, so all
 * repositories made by one builder share its functions.
 */
package com.belrevex.messageBox

import com.belrevex.messageBox.models.ConversationBuilder
import com.belrevex.messageBox.models.ConversationDescriptor
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.ConversationListDescriptor
import com.belrevex.messageBox.models.MessageDescriptor
import com.belrevex.messageBox.models.TimedMessage
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

class MessageBoxRepositoryBuilder {

    /**
     * The default emits an empty list, whatever descriptor is passed.
     */
    var conversationListFunction: (ConversationListDescriptor) -> Single<List<TimedMessage>> =
        { Single.just(emptyList()) }
        private set

    /**
     * Unlike sendMessageFunction, this default emits a conversation built from an
     * unconfigured ConversationBuilder instead of completing empty.
     */
    var conversationFunction: (ConversationDescriptor) -> Maybe<Conversation2> =
        { Maybe.just(ConversationBuilder().build()) }
        private set
    /**
     * The Completable defaults from here down ignore their argument and complete immediately with
     * no side effect.
     */
    var flagConversationFunction: (String) -> Completable = { Completable.complete() }
        private set
    var markMessageAsDeliveredFunction: (MessageDescriptor) -> Completable = { Completable.complete() }
        private set
    var markConversationAsReadFunction: (String) -> Completable = { Completable.complete() }
        private set
    var markAsReadFunction: (MessageDescriptor) -> Completable = { Completable.complete() }
        private set
    var deleteConversationFunction: (String) -> Completable = { Completable.complete() }
        private set
    /**
     * The default completes empty, so subscribers get neither a value nor an error.
     */
    var sendMessageFunction: (MessageDescriptor) -> Maybe<Conversation2> =
        { Maybe.empty() }
        private set

    /**
     * Because a public function returns this anonymous object, its inferred type is
     * MessageBoxRepository.
     */
    fun createRepository() = object : MessageBoxRepository {

        override fun markConversationAsRead(conversationId: String): Completable =
            markConversationAsReadFunction(conversationId)

        override fun markMessageAsDelivered(messageDescriptor: MessageDescriptor): Completable =
            markMessageAsDeliveredFunction(messageDescriptor)

        override fun markAsRead(messageDescriptor: MessageDescriptor): Completable =
            markAsReadFunction(messageDescriptor)

        override fun getConversationList(conversationListDescriptor: ConversationListDescriptor): Single<List<TimedMessage>> =
            conversationListFunction(conversationListDescriptor)

        override fun getConversation(conversationDescriptor: ConversationDescriptor): Maybe<Conversation2> =
            conversationFunction(conversationDescriptor)

        override fun flagConversation(conversationId: String): Completable =
            flagConversationFunction(conversationId)

        override fun deleteConversation(conversationId: String): Completable =
            deleteConversationFunction(conversationId)

        // Passes the descriptor straight through; no validation happens here.
        override fun sendMessage(messageDescriptor: MessageDescriptor): Maybe<Conversation2> =
            sendMessageFunction(messageDescriptor)
    }
}
