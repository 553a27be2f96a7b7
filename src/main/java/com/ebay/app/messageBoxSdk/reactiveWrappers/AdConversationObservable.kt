/*
 * Exposes sending a message about an ad as an RxJava Maybe of Conversation. On each subscription
 * it looks up the ad's conversation in the shared repository, or creates and stores a temporary
 * one if there is none. It then wraps the observer in a ConversationObserver2 and passes that to
 * the observer as its disposable. The same object is the listener for MessageSender, which sends
 * the message.
 */
package com.ebay.app.messageBoxSdk.reactiveWrappers

import com.ebay.app.common.models.ad.Ad
import com.ebay.app.messageBox.LocalConversationFactory
import com.ebay.app.messageBox.MessageSender
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl
import com.ebay.app.messageBox.models.Conversation
import com.belrevex.messageBox.models.MessageDescriptor
import io.reactivex.Maybe
import io.reactivex.MaybeObserver

internal class AdConversationObservable
/**
 * @param messageDescriptor is the message descriptor for responding to a conversation.
 */
(private val messageDescriptor: MessageDescriptor, private val ad: Ad) : Maybe<Conversation>() {

    // Replaced on every subscription, so it only refers to the wrapper built for the latest
    // subscriber.
    private lateinit var listener: ConversationObserver2

    override fun subscribeActual(observer: MaybeObserver<in Conversation>) {
        val conversation = getOrCreateConversation(ad)

        listener = ConversationObserver2(observer)
        // onSubscribe is called before the send starts, so the subscriber has its disposable
        // before any result can arrive through the listener.
        observer.onSubscribe(listener)

        val sender = MessageSender()
        // The conversation id comes from the conversation that was found or created, not from the
        // descriptor; the ad id and text come from the descriptor.
        sender.sendMessageForAd(conversation.conversationId,
                messageDescriptor.adId,
                messageDescriptor.messageText,
                listener)
    }

    private fun getOrCreateConversation(ad: Ad): Conversation {
        var conversation = ConversationRepositoryImpl.getInstance().getConversationForAd(ad)
        // A null lookup means the ad has no conversation yet, so a temporary one is added to the
        // repository before its id is used.
        if (conversation == null) {
            val factory = LocalConversationFactory()
            conversation = factory.createTemporaryConversation(ad)
            ConversationRepositoryImpl.getInstance().addConversation(conversation)
        }
        return conversation
    }
}
