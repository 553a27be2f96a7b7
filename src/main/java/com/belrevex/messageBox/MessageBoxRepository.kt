/*
 * Declares the data operations behind the message box: listing conversations, fetching one,
 * sending, and state changes such as flagging, deleting and read or delivered marks.
 */
package com.belrevex.messageBox

import com.belrevex.messageBox.models.ConversationDescriptor
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.ConversationListDescriptor
import com.belrevex.messageBox.models.MessageDescriptor
import com.belrevex.messageBox.models.TimedMessage
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * Reads and sending return Single or Maybe, while changes such as marking read, flagging and
 * deleting return Completable.
 */
interface MessageBoxRepository {

    fun getConversationList(conversationListDescriptor: ConversationListDescriptor): Single<List<TimedMessage>>

    /**
     * Returns a Maybe, so a lookup can complete without emitting a conversation.
     */
    fun getConversation(conversationDescriptor: ConversationDescriptor): Maybe<Conversation2>

    /**
     * Conversation-wide actions take a conversation id string; per-message actions take a
     * MessageDescriptor.
     */
    fun flagConversation(conversationId: String): Completable

    fun markMessageAsDelivered(messageDescriptor: MessageDescriptor): Completable

    fun markConversationAsRead(conversationId: String): Completable

    fun markAsRead(messageDescriptor: MessageDescriptor): Completable

    fun deleteConversation(conversationId: String): Completable

    fun sendMessage(messageDescriptor: MessageDescriptor): Maybe<Conversation2>
}
