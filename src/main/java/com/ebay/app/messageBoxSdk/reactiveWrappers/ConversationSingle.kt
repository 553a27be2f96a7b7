/*
 * Loads one conversation's messages as a Single<Conversation>. Subscribing builds a
 * ConversationObserver and registers it with the subscriber via onSubscribe before the request. It
 * then passes that observer to loadConversationMessages, whose callback supplies the conversation
 * or the error.
 */
package com.ebay.app.messageBoxSdk.reactiveWrappers

import com.ebay.app.messageBox.conversations.ConversationRepository
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl
import com.ebay.app.messageBox.models.Conversation
import io.reactivex.Single
import io.reactivex.SingleObserver

internal class ConversationSingle(private val conversationId: String,
                                  private val conversationRepository: ConversationRepository = ConversationRepositoryImpl.getInstance()): Single<Conversation>(){
    private lateinit var listener: ConversationObserver
    override fun subscribeActual(observer: SingleObserver<in Conversation>) {
        listener = ConversationObserver(observer)
        observer.onSubscribe(listener)
        conversationRepository.loadConversationMessages(conversationId,listener)
    }
}
