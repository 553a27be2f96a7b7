/*
 * A contract for storing and reading conversations as Rx streams. Saves take a single
 * Conversation2 or a list of TimedMessage and return a Completable. The list read yields a Single
 * and a single summary yields a Maybe. sortConversations returns nothing, so any work it starts is
 * not visible to the caller as a stream.
 */
package com.belrevex.messageBox.repositories.conversation

import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.ConversationDelivery
import com.belrevex.messageBox.models.ConversationDescriptor
import com.belrevex.messageBox.models.ConversationListDelivery
import com.belrevex.messageBox.models.TimedMessage

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

internal interface ConversationDataSource {
    fun saveConversation(conversation: Conversation2): Completable
    fun saveConversations(conversations: List<TimedMessage>): Completable
    fun getConversationList(): Single<ConversationListDelivery>
    fun getConversationSummary(conversationDescriptor: ConversationDescriptor): Maybe<ConversationDelivery>
    fun sortConversations(conversations: List<TimedMessage>)
}
