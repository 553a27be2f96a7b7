/*
 * Exposes fetchConversations as a Single of the conversation list. Each subscription creates a
 * ConversationListObserver and gives it to the subscriber for disposal. It then starts the fetch,
 * passing forceRefresh unchanged to the repository.
 */
package com.ebay.app.messageBoxSdk.reactiveWrappers

import com.ebay.app.messageBox.conversations.ConversationRepository
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl
import com.ebay.app.messageBox.models.ConversationList
import io.reactivex.Single
import io.reactivex.SingleObserver

internal class ConversationListSingle(private val forceRefresh:Boolean,private val conversationRepository: ConversationRepository = ConversationRepositoryImpl.getInstance()): Single<ConversationList>(){
    private lateinit var listener: ConversationListObserver

    override fun subscribeActual(observer: SingleObserver<in ConversationList>) {
        listener = ConversationListObserver(observer)
        observer.onSubscribe(listener)
        conversationRepository.fetchConversations(listener,forceRefresh)

    }
}
