/*
 * Adapts a single-conversation result callback to a SingleObserver. It succeeds with the loaded
 * conversation and fails on API errors, and after dispose both callbacks are dropped.
 */
package com.ebay.app.messageBoxSdk.reactiveWrappers

import com.ebay.app.common.networking.api.ApiErrorCode
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl
import com.ebay.app.messageBox.models.Conversation
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

internal class ConversationObserver(private val observer: SingleObserver<in Conversation>)
    :ConversationRepositoryImpl.ConversationResultCallback, Disposable {
    private val disposed = AtomicBoolean()

    override fun isDisposed(): Boolean {
       return disposed.get()
    }

    override fun dispose() {
        disposed.compareAndSet(false,true)
    }

    /**
     * The int argument is ignored. A null conversation fails the Single with a Throwable instead
     * of succeeding.
     */
    override fun onConversationLoaded(conversation: Conversation?, i: Int) {
        if(!isDisposed){
            conversation?.apply {
                observer.onSuccess(this)
            }?: observer.onError(Throwable("Null conversation"))
        }
    }

    override fun onApiError(apiErrorCode: ApiErrorCode?) {
        if(!isDisposed){
            // A null error code is replaced by a generic Throwable so the subscriber still
            // receives a terminal event.
            observer.onError(apiErrorCode?.toThrowable() ?: Throwable("Unknown Error!"))

        }
    }
}
