/*
 * Adapts the delete callback to a CompletableObserver. It completes on deletion and fails on an
 * API error, and the AtomicBoolean set by dispose silences both paths afterwards.
 */
package com.ebay.app.messageBoxSdk.reactiveWrappers

import com.ebay.app.common.networking.api.ApiErrorCode
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl
import com.ebay.app.messageBox.models.Conversation
import com.ebay.app.messageBox.models.ConversationList
import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

internal class ConversationCompletableObserver(private val observer: CompletableObserver)
    : ConversationRepositoryImpl.ConversationDeleteCallback, Disposable {
    private val disposed = AtomicBoolean()

    override fun isDisposed(): Boolean {
        return disposed.get()
    }

    override fun dispose() {
        disposed.compareAndSet(false,true)
    }

    /**
     * The deleted conversation and the returned list are discarded; only the fact of deletion is
     * signalled.
     */
    override fun onConversationDeleted(conversation: Conversation?, list: ConversationList?) {
        if (!isDisposed) {
            observer.onComplete()
        }
    }


    override fun onApiError(apiErrorCode: ApiErrorCode?) {
        if (!isDisposed) {
            // A null error code becomes a generic Throwable.
            observer.onError(apiErrorCode?.toThrowable() ?: Throwable("Unknown Error!"))
        }
    }

}
