/*
 * Exposes a reply into a conversation that already exists as an RxJava Maybe of Conversation. Each
 * subscription wraps the observer in a ConversationObserver2 and gives it to the observer as its
 * disposable. It then sends the descriptor's conversation id, ad id and text, with that wrapper as
 * the listener.
 */
package com.ebay.app.messageBoxSdk.reactiveWrappers

import com.ebay.app.messageBox.MessageSender
import com.ebay.app.messageBox.models.Conversation
import com.belrevex.messageBox.models.MessageDescriptor
import io.reactivex.Maybe
import io.reactivex.MaybeObserver

internal class DescriptorConversationObservable
/**
 * @param messageDescriptor is the message descriptor for responding to a conversation.
 */
(private val messageDescriptor: MessageDescriptor) : Maybe<Conversation>() {

    private lateinit var listener: ConversationObserver2

    override fun subscribeActual(observer: MaybeObserver<in Conversation>) {
        listener = ConversationObserver2(observer)
        observer.onSubscribe(listener)

        val sender = MessageSender()
        sender.sendMessageForAd(messageDescriptor.conversationId, messageDescriptor.adId, messageDescriptor.messageText, listener)
    }

}
