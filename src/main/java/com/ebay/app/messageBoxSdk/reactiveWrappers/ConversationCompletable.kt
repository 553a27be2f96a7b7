/*
 * Wraps deleteConversation as a Completable. Each subscription makes a fresh
 * ConversationCompletableObserver and passes it to onSubscribe before the delete starts, so a
 * synchronous callback finds the subscriber ready. That same observer then serves as the delete
 * callback.
 */
package com.ebay.app.messageBoxSdk.reactiveWrappers

import com.ebay.app.messageBox.conversations.ConversationRepository
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl
import io.reactivex.Completable
import io.reactivex.CompletableObserver

internal class ConversationCompletable(private val conversationId: String, private val conversationRepository: ConversationRepository = ConversationRepositoryImpl.getInstance())
    : Completable() {
    private lateinit var listener: ConversationCompletableObserver
    override fun subscribeActual(observer: CompletableObserver) {
        listener = ConversationCompletableObserver(observer)
        observer.onSubscribe(listener)
        conversationRepository.deleteConversation(conversationId,listener)
    }
}
