package com.belrevex.messageBox.repositories

import com.belrevex.messageBox.MessageBoxRepository
import com.belrevex.messageBox.models.ConversationDelivery
import com.belrevex.messageBox.models.ConversationDescriptor
import com.belrevex.messageBox.models.ConversationListDelivery
import com.belrevex.messageBox.models.ConversationListDescriptor
import com.belrevex.messageBox.models.MessageDescriptor
import com.belrevex.messageBox.repositories.conversation.ConversationDataSource
import com.belrevex.messageBox.repositories.conversation.DatabaseConversationDataSource
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

//Class that parse data from API and Database
internal class ConversationRepositoryImpl(private val clientConversationService: MessageBoxRepository, private val conversationPersister: ConversationDataSource = DatabaseConversationDataSource()) : MessageRepository {

    /**
     * These pass-throughs set no scheduler, so the work runs where the caller subscribes.
     */
    override fun flagConversation(conversationId: String): Completable = clientConversationService.flagConversation(conversationId)

    override fun markAsRead(messageDescriptor: MessageDescriptor): Completable = clientConversationService.markAsRead(messageDescriptor)

    override fun markMessageAsDelivered(messageDescriptor: MessageDescriptor): Completable = clientConversationService.markMessageAsDelivered(messageDescriptor)

    override fun markConversationAsRead(conversationId: String): Completable = clientConversationService.markConversationAsRead(conversationId)

    override fun deleteConversation(conversationId: String): Completable = clientConversationService.deleteConversation(conversationId)

    override fun loadConversationDetails(conversationDescriptor: ConversationDescriptor): Maybe<ConversationDelivery> {
        // The cache save is started separately and not awaited, so each delivery is emitted
        // whether or not the save succeeds. Any upstream or mapping error switches to the stored
        // summary; with none stored the error stands, as an empty answer would open a new chat
        // with no ad in its place.
        return clientConversationService.getConversation(conversationDescriptor)
                .subscribeOn(Schedulers.io())
                .doOnSuccess { conversationPersister.saveConversation(it).subscribeOn(Schedulers.io()).subscribe({}, {}) }
                .map(ConversationDescriptorMapper)
                .onErrorResumeNext(Function<Throwable, Maybe<ConversationDelivery>> { error ->
                    conversationPersister.getConversationSummary(conversationDescriptor).switchIfEmpty(Maybe.error(error))
                })
    }

    //Fetch conversations from the client API and save them; on error fall back to the ones from the Database
    override fun fetchMessages(conversationListDescriptor: ConversationListDescriptor): Single<ConversationListDelivery>  {
        // sortConversations runs before saveConversations. The save is fire-and-forget, so the
        // mapped list is emitted before the write is known to have finished.
        return clientConversationService.getConversationList(conversationListDescriptor)
                .subscribeOn(Schedulers.io())
                .doOnSuccess { conversationList ->
                    conversationPersister.sortConversations(conversationList)
                    // Only a successful fetch is saved. On failure, the list from
                    // getConversationList is returned in place of the network result.
                    conversationPersister.saveConversations(conversationList).subscribeOn(Schedulers.io()).subscribe({}, {})
                }
                .map(ConversationListMapper)
                .onErrorResumeNext(Function<Throwable, Single<ConversationListDelivery>> { error ->
                    conversationPersister.getConversationList()
                })
    }
}
