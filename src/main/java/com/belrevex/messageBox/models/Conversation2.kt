/*
 * Immutable conversation record that serves as both a message-box item and a timed entry ordered
 * by sortByDate. ConversationBuilder assembles it, and EMPTY stands in where no conversation
 * exists.
 */
package com.belrevex.messageBox.models

import java.util.Date

data class Conversation2(val identifier: String,
                              val ad: ConversationAd,
                              val counterParty: ConversationUser,
                              val unreadCount: Int,
                              val messages: List<SortableMessage>,
                              val flagState: ConversationFlag,
                              override val sortByDate: Date) : MessageBoxItem, TimedMessage {

    /**
     * This is overridden so the printed name reads Conversation rather than Conversation2, with
     * fields in constructor order.
     */
    override fun toString(): String {
        return "Conversation(identifier=$identifier, ad=$ad, counterParty=$counterParty, unreadCount=$unreadCount" +
                ", messages=$messages, flagState=$flagState, sortByDate=$sortByDate)"
    }

    companion object {
        /** Identifier of the placeholder conversation shown before the first message is sent. */
        const val PENDING_CONVERSATION_ID = "pending_conversation"

        /**
         * EMPTY uses Date(0), the epoch, so it sorts before any conversation dated later.
         */
        val EMPTY: Conversation2 = Conversation2("", ConversationAd.EMPTY, ConversationUser.EMPTY, 0, emptyList(),
                                                      ConversationFlag.NotFlagged, Date(0))
    }
}
