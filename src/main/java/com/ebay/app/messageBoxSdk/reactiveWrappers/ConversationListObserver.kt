/*
 * Adapts the conversation-list callback to a SingleObserver. A full list update succeeds the
 * Single and an API error fails it. The per-conversation added, updated and deleted callbacks do
 * nothing, and all signals stop once dispose sets the flag.
 */
package com.ebay.app.messageBoxSdk.reactiveWrappers

import com.ebay.app.common.networking.api.ApiErrorCode
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl
import com.ebay.app.messageBox.models.Conversation
import com.ebay.app.messageBox.models.ConversationList
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

internal class ConversationListObserver(private val observer: SingleObserver<in ConversationList>)
    : ConversationRepositoryImpl.ConversationListCallback, Disposable {
    private val disposed = AtomicBoolean()

    override fun isDisposed(): Boolean {
        return disposed.get()
    }

    override fun dispose() {
        disposed.compareAndSet(false,true)
    }

    /**
     * Single-item changes emit nothing; only a whole list ends the Single.
     */
    override fun onConversationUpdated(conversation: Conversation, conversationList: ConversationList?) {}

    override fun onApiError(apiErrorCode: ApiErrorCode?) {
        if (!isDisposed) {
            // With no error code, the Single fails with an IllegalStateException instead of
            // staying pending.
            observer.onError(apiErrorCode?.toThrowable() ?: IllegalStateException("Unknown API error"))
        }
    }

    override fun onConversationAdded(conversation: Conversation, conversationList: ConversationList?) {}

    override fun onConversationDeleted(conversation: Conversation?, conversationList: ConversationList?) {}

    override fun onConversationListUpdated(conversationList: ConversationList) {
        if (!isDisposed) {
            conversationList?.apply {
                observer.onSuccess(this)
            }

        }
    }
}
