package com.ebay.app.messageBoxSdk.reactiveWrappers

import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl
import com.ebay.app.messageBox.conversations.ConversationRepository
import com.ebay.app.messageBox.models.Conversation
import com.ebay.app.messageBox.models.ConversationList
import com.belrevex.messageBox.models.ConversationAd
import com.belrevex.messageBox.models.MessageDescriptor
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/**
 * This is a wrapper around the ConversationRepository
 */
class ConversationRepositoryRx(
        private val conversationRepository: ConversationRepository = ConversationRepositoryImpl.getInstance()
) {

    /**
     * A single shared cache so repeated calls to [getConversationById] with the same key will use the existing network call
     */
    companion object {
        /**
         * Kept in the companion so every instance of this class shares one cache, keyed by
         * conversation id.
         */
        private val conversationCache: ReplayCache<String, Conversation> =
                ReplayCache { conversationId: String -> ConversationSingle(conversationId).toObservable() }
    }

    /**
     * Only the local repository is consulted; when no conversation matches this ad and poster, the
     * result is empty and nothing is loaded.
     */
    fun getConversationByAd(ad: ConversationAd): Maybe<Conversation> {
        val conversation = conversationRepository.getConversationForAdAndCounterParty(ad.identifier, ad.poster.identifier)
        return if (conversation != null) Maybe.just(conversation) else Maybe.empty<Conversation>()
    }

    /**
     * Gets a conversation by it's ID.
     *
     * The flow for this is
     * 1. Get the conversation from the database
     * 2. If the value from the database does not have messages populated then resolve value using a Rx Single cache, otherwise just pass the database value onto the observer
     *
     * @param conversationId - the ID of the conversation
     */
    fun getConversationById(conversationId: String): Single<Conversation> =
            findLocalConversation(conversationId)
                    .switchIfEmpty(Single.defer {
                        // not stored locally, so fall back to the shared cache
                        conversationCache.get(conversationId).firstOrError()
                    })
                    .flatMap(ConversationResolver)

    /**
     * Attempts to get the conversation from the local database
     */
    private fun findLocalConversation(conversationId: String): Maybe<Conversation> {
        // This read runs when getConversationById is called, not on subscription, so resubscribing
        // reuses the same local result; only the cache fallback is deferred.
        val conversation = conversationRepository.getConversationById(conversationId)
        return if (conversation != null) Maybe.just(conversation) else Maybe.empty<Conversation>()
    }

    /**
     * Resolves a local conversation, loading it through the shared cache when its messages are missing
     */
    private object ConversationResolver : Function<Conversation, Single<Conversation>> {
        /**
         * Applied to both the local conversation and the one from the cache.
         */
        override fun apply(conversation: Conversation): Single<Conversation> =
                conversation.resolveConversation()



        /**
         * The logic of how we decide if we need to send back the local conversation or wait for a network hit
         */
        private fun Conversation.resolveConversation(): Single<Conversation> =
                when {
                    // if this is a locally created conversation or already has messages loaded, just reply with the local conversation
                    haveMessagesPopulated() || isLocallyCreated -> Single.just(this)

                    else -> conversationCache.get(conversationId).firstOrError()
                }
    }

    /**
     * Attempts to send a message
     * 1. If the descriptor names an existing conversation, the message is sent to that conversation
     * 2. Otherwise, if it names an ad, the ad is loaded and the message is sent against that ad
     * 3. Otherwise an error is emitted
     */
    fun sendMessage(messageDescriptor: MessageDescriptor): Maybe<Conversation> =
            when {
                // A usable conversation id takes precedence, so the ad id is ignored whenever both
                // are set.
                isConversationMessage(messageDescriptor) -> DescriptorConversationObservable(messageDescriptor)
                messageDescriptor.adId.isNotBlank() ->
                    AdRepository()
                            .getAd(messageDescriptor.adId)
                            .flatMapMaybe { ad -> AdConversationObservable(messageDescriptor, ad) }
                else -> Maybe.error(IllegalArgumentException("You must provide a valid conversationId or adId to send a message!"))
            }

    /**
     * The "pending_conversation" placeholder counts as no conversation, so such descriptors go to
     * the ad branch or fail.
     */
    private fun isConversationMessage(messageDescriptor: MessageDescriptor) =
            messageDescriptor.conversationId.isNotBlank() && messageDescriptor.conversationId != "pending_conversation"

    /**
     * Marks a conversation as deleted
     */
    fun deleteConversation(conversationId: String): Completable =
            ConversationCompletable(conversationId)

    /**
     * Marks a conversation as flagged, with a short delay when debugging is enabled
     */
    fun flagConversation(conversationId: String): Completable {
        val appSettings = AppSettingsManager.getInstance()
        // With debugging on, the completion is delivered 300 ms late; otherwise the delay is 0.
        // Completable.delay holds back only completion, so errors still arrive at once.
        val delayInMs = if (appSettings.isDebugEnabled()) 300L else 0L
        return ConversationActionCompletable(conversationId)
                .delay(delayInMs, TimeUnit.MILLISECONDS)
    }

    /**
     * Loads a set of recent conversations.
     */
    fun loadConversations(forceRefresh: Boolean): Single<ConversationList> = ConversationListSingle(forceRefresh)

}
