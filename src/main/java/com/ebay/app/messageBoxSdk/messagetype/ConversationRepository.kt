/*
 * Implements the message box library's repository contract on top of ConversationRepositoryRx,
 * creating a fresh ConversationRepositoryRx for each call. Loads and sends yield app-side
 * Conversation or ConversationList models, which the private mapper objects turn into the
 * library's Conversation2 and TimedMessage types through refreshConversation and
 * mapConversationList. Flag and delete pass straight through to ConversationRepositoryRx.
 */
package com.ebay.app.messageBoxSdk.messagetype

import com.ebay.app.messageBox.models.Conversation
import com.ebay.app.messageBox.models.ConversationList
import com.ebay.app.messageBoxSdk.converters.mapConversationList
import com.ebay.app.messageBoxSdk.converters.refreshConversation
import com.ebay.app.messageBoxSdk.reactiveWrappers.ConversationRepositoryRx
import com.belrevex.messageBox.MessageBoxRepository
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.ConversationDescriptor
import com.belrevex.messageBox.models.ConversationListDescriptor
import com.belrevex.messageBox.models.MessageDescriptor
import com.belrevex.messageBox.models.TimedMessage
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Function

class ConversationRepository : MessageBoxRepository {

    /**
     * flatMapSingleElement keeps an empty Maybe empty, so the mapper runs only when a conversation
     * is found.
     */
    override fun getConversation(conversationDescriptor: ConversationDescriptor): Maybe<Conversation2> =
        with(ConversationRepositoryRx()) {
            // A blank id or the pending marker leaves no id to look up, so the conversation is
            // sought by its ad instead, and that lookup is itself a Maybe that can be empty.
            if (conversationDescriptor.conversationId.isNotBlank() && conversationDescriptor.conversationId != "pending_conversation")
                getConversationById(conversationDescriptor.conversationId).toMaybe()
            else
                getConversationByAd(conversationDescriptor.conversationAd)
        }.flatMapSingleElement(ConversationDetailsMapper)

    /**
     * forceRefresh is passed through to loadConversations, and the loaded list is flattened into
     * TimedMessage entries by ConversationListMapper.
     */
    override fun getConversationList(conversationListDescriptor: ConversationListDescriptor): Single<List<TimedMessage>> =
            ConversationRepositoryRx()
                .loadConversations(conversationListDescriptor.forceRefresh)
                .flatMap(ConversationListMapper)

    /**
     * These complete at once and do no work here. Sending goes through sendMessage, which
     * calls ConversationRepositoryRx.sendMessage.
     */
    override fun markAsRead(messageDescriptor: MessageDescriptor): Completable = Completable.complete()
    override fun markMessageAsDelivered(messageDescriptor: MessageDescriptor): Completable = Completable.complete()

    override fun sendMessage(messageDescriptor: MessageDescriptor): Maybe<Conversation2> =
            ConversationRepositoryRx()
                    .sendMessage(messageDescriptor)
                    .flatMapSingleElement(MessageDescriptorMapper)

    /**
     * Like the other markers, completes at once without any call to ConversationRepositoryRx.
     */
    override fun markConversationAsRead(conversationId: String) = Completable.complete()

    override fun flagConversation(conversationId: String) = ConversationRepositoryRx().flagConversation(conversationId)

    override fun deleteConversation(conversationId: String) = ConversationRepositoryRx().deleteConversation(conversationId)


    /**
     * Stateless singleton objects, so one mapper instance is reused across calls; both
     * Conversation mappers apply the same refreshConversation conversion.
     */
    private object MessageDescriptorMapper : Function< Conversation, Single<Conversation2> > {
        override fun apply(it: Conversation) =
                it.refreshConversation()
    }

    private object ConversationDetailsMapper : Function<com.ebay.app.messageBox.models.Conversation, Single<Conversation2>> {
        override fun apply(it: com.ebay.app.messageBox.models.Conversation) =
                it.refreshConversation()
    }

    private object ConversationListMapper : Function<ConversationList, Single<List<TimedMessage>>> {
        override fun apply(it: ConversationList) =
                it.mapConversationList()
    }

}
