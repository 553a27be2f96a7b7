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
 * Reads return Single or Maybe, while changes such as marking read, deleting, sending and
 * archiving return Completable.
 */
interface MessageBoxRepository {

    fun getConversationList(conversationListDescriptor: ConversationListDescriptor): Single<List<TimedMessage>>

    /**
     * Maybe lets a lookup complete without a value when nothing matches.
     */
    fun getConversation(conversationDescriptor: ConversationDescriptor): Maybe<Conversation2>

    fun markConversationRead(conversationId: String): Completable

    fun deleteMessage(messageDescriptor: MessageDescriptor): Completable

    fun deleteConversation(conversationId: String): Completable

    fun sendMessage(messageDescriptor: MessageDescriptor): Completable

    fun archiveConversation(conversationId: String): Completable

    /**
     * Like getConversation, this may complete empty when no conversation matches.
     */
    fun findConversation(messageDescriptor: MessageDescriptor): Maybe<Conversation2>
}
