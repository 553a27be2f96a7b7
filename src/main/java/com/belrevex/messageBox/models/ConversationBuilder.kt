/*
 * Fluent builder for Conversation2 with a default for every field: a generated identifier, an ad
 * from a fresh ConversationAdBuilder, an empty counterparty and message list, zero unread and
 * NotFlagged. Setters return the builder for chaining, and getMessages lets a caller read the
 * current list before replacing it.
 */
package com.belrevex.messageBox.models

import com.belrevex.messageBox.utils.generateLocalId
import java.util.Date

class ConversationBuilder() {

    private var identifier: String = generateLocalId()
    /**
     * This default ad carries its own generated adId, unlike ConversationAd.EMPTY.
     */
    private var ad: ConversationAd = ConversationAdBuilder().build()
    private var counterParty: ConversationUser = ConversationUser.EMPTY
    private var unreadCount: Int = 0
    private var messages: List<SortableMessage> = emptyList()
    private var flagState: ConversationFlag = ConversationFlag.NotFlagged
    /**
     * This defaults to the builder's creation time, not the time build is called.
     */
    private var sortByDate: Date = Date()


    fun setIdentifier(identifier: String) = apply {
        this.identifier = identifier
    }

    fun setAd(ad: ConversationAd) = apply {
        this.ad = ad
    }

    fun setCounterParty(counterParty: ConversationUser) = apply {
        this.counterParty = counterParty
    }

    fun setUnreadCount(unreadCount: Int) = apply {
        this.unreadCount = unreadCount
    }

    fun getMessages(): List<SortableMessage> {
        return messages
    }

    fun setMessages(messages: List<SortableMessage>) = apply {
        this.messages = messages
    }

    fun setFlagState(flagState: ConversationFlag) = apply {
        this.flagState = flagState
    }

    fun setSortByDate(sortByDate: Date) = apply {
        this.sortByDate = sortByDate
    }

    fun build(): Conversation2 {
        return Conversation2(this.identifier, this.ad, this.counterParty, this.unreadCount, this.messages,
                             this.flagState, this.sortByDate)
    }
}
