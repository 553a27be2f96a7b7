/*
 * Adapts the message sender's SendCallback into a MaybeObserver. A successful send looks up the
 * conversation in the repository and emits it, or completes empty when none is found, while send
 * errors, blocks and closed conversations emit an error. Disposal only sets a flag, which every
 * callback checks before emitting.
 */
package com.ebay.app.messageBoxSdk.reactiveWrappers

import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl
import com.ebay.app.messageBox.conversations.ConversationRepository
import com.ebay.app.messageBox.MessageSender.SendCallback
import com.ebay.app.messageBox.models.Conversation
import com.ebay.app.messageBox.models.MBChatMessage
import com.belrevex.messageBox.MessageBox
import io.reactivex.MaybeObserver
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

internal class ConversationObserver2(private val observer: MaybeObserver<in Conversation>,
                                     private val conversationRepository : ConversationRepository = ConversationRepositoryImpl.getInstance()) : SendCallback, Disposable {
    private val disposed = AtomicBoolean()
    override fun isDisposed() = disposed.get()
    /**
     * Disposal only flips the flag and unregisters nothing, so callbacks still arrive but emit
     * nothing.
     */
    override fun dispose() {
        disposed.compareAndSet(false,true)
    }

    override fun onError(apiError: ApiError) {
        if(!isDisposed) {
            observer.onError(apiError.errorCode.toThrowable())
        }
    }

    override fun onSent(message: MBChatMessage?, conversationId: String?) {
        if(!isDisposed) {
            // A null id, or a conversation that is not in the repository, gives onComplete instead
            // of onSuccess.
            conversationRepository.getConversationById(conversationId)?.also {
                observer.onSuccess(it)
            } ?: observer.onComplete()
        }

    }

    override fun onBlocked(message: MBChatMessage?, blockId: String?) {
        if(!isDisposed) {
            observer.onError(Throwable())
        }
        // Opening the conversation sits outside the disposal check, so it runs even after
        // disposal.
        blockId?.let {
            MessageBox.instance.openConversation(blockId)
        }
    }

    override fun onConversationClosed(message: MBChatMessage?, conversationId: String?, reason: String?) {
        if(!isDisposed) {
            observer.onError(Throwable())
        }
        conversationId?.let {
            MessageBox.instance.openConversation(conversationId)
        }
    }
}
