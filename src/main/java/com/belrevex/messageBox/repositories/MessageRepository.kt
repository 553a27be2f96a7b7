/*
 * The write calls return a Completable, which reports only completion or an error.
 * loadConversationDetails returns a Maybe, so it can complete with no delivery at all.
 * fetchMessages returns a Single, which must yield a list delivery or fail.
 */
package com.belrevex.messageBox.repositories

import com.belrevex.messageBox.models.ConversationDelivery
import com.belrevex.messageBox.models.ConversationDescriptor
import com.belrevex.messageBox.models.ConversationListDelivery
import com.belrevex.messageBox.models.ConversationListDescriptor
import com.belrevex.messageBox.models.MessageDescriptor
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * The conversation calls that ConversationRepository makes: the client's service, with the
 * database as the fallback for reads.
 */
interface MessageRepository {

    /**
     * Targets one message through its descriptor, whereas markConversationAsRead takes only a
     * conversation id.
     */
    fun markAsRead(messageDescriptor: MessageDescriptor): Completable

    fun markConversationAsRead(conversationId: String): Completable

    fun markMessageAsDelivered(messageDescriptor: MessageDescriptor): Completable

    fun flagConversation(conversationId: String): Completable

    fun deleteConversation(conversationId: String): Completable

    fun loadConversationDetails(conversationDescriptor: ConversationDescriptor): Maybe<ConversationDelivery>

    fun fetchMessages(conversationListDescriptor: ConversationListDescriptor): Single<ConversationListDelivery>
}
