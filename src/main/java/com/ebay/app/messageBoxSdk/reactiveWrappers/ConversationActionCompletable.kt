/*
 * Wraps the repository's reportConversation call as a Completable. Each subscription creates a
 * ConversationActionObserver, hands it to the subscriber as its Disposable, and then starts the
 * report with that observer as the callback.
 */
package com.ebay.app.messageBoxSdk.reactiveWrappers

import com.ebay.app.messageBox.conversations.ConversationRepository
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl
import io.reactivex.Completable
import io.reactivex.CompletableObserver

internal class ConversationActionCompletable(private val conversationId: String, private val conversationRepository: ConversationRepository = ConversationRepositoryImpl.getInstance())
    : Completable() {
    private lateinit var listener: ConversationActionObserver
    override fun subscribeActual(observer: CompletableObserver) {
        listener = ConversationActionObserver(observer)
        observer.onSubscribe(listener)
        conversationRepository.reportConversation(conversationId,listener)
    }
}
