/*
 * Turns a conversation-result callback into Completable signals. A loaded result completes the
 * observer, an API error fails it, and nothing is emitted after dispose sets the flag.
 */
package com.ebay.app.messageBoxSdk.reactiveWrappers

import com.ebay.app.common.networking.api.ApiErrorCode
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl
import com.ebay.app.messageBox.models.Conversation
import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

internal class ConversationActionObserver(private val observer: CompletableObserver)
    :ConversationRepositoryImpl.ConversationResultCallback, Disposable {
    private val disposed = AtomicBoolean()

    override fun isDisposed(): Boolean {
        return disposed.get()
    }

    override fun dispose() {
        disposed.compareAndSet(false,true)
    }

    /**
     * The loaded conversation and the int are ignored, so even a null conversation counts as
     * success.
     */
    override fun onConversationLoaded(conversation: Conversation?, i: Int) {
        if (!isDisposed) {
            observer.onComplete()
        }
    }

    override fun onApiError(apiErrorCode: ApiErrorCode?) {
        if (!isDisposed) {
            // A null error code falls back to a generic Throwable so the Completable still
            // terminates.
            observer.onError(apiErrorCode?.toThrowable() ?: Throwable("Unknown Error!"))
        }
    }

}
