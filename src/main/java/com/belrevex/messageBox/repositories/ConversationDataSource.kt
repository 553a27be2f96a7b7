/*
 * Declares the operations on conversations. Sending, resending, deleting and marking as read or
 * unread each return an RxJava Completable. Loading gives one conversation as a Maybe, or a
 * ConversationList for a query as a Single.
 */
package com.belrevex.messageBox.repositories

import com.belrevex.messageBox.models.ConversationData
import com.belrevex.messageBox.models.ConversationDescriptor
import com.belrevex.messageBox.models.ConversationList
import com.belrevex.messageBox.models.ConversationQuery
import com.belrevex.messageBox.models.MessageRequest
import io.reactivex.Maybe

/**
 * Source of conversation data and of the operations on conversations.
 */
interface ConversationDataSource {
    fun send(request: MessageRequest): io.reactivex.Completable

    fun delete(id: String): io.reactivex.Completable

    /**
     * A Maybe can complete without a value, so callers must allow for no ConversationData.
     */
    fun getConversation(descriptor: ConversationDescriptor): Maybe<ConversationData>

    fun getConversations(query: ConversationQuery): io.reactivex.Single<ConversationList>

    fun resend(request: MessageRequest): io.reactivex.Completable

    fun markAsRead(id: String): io.reactivex.Completable

    fun markAsUnread(id: String): io.reactivex.Completable
}
