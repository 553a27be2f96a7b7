/*
 * Gathers one sender's messages into a run sent close together in time. A message is accepted only
 * while the group is open and its date lies within sixty seconds of the group's latest entry.
 * MessageGroupStore checks accepts before calling addMessage, and calls close to end a run.
 */
package com.belrevex.messageBox.models

import java.util.concurrent.TimeUnit
import kotlin.math.abs

@Suppress("MagicNumber")
internal class MessageGroup(val sender: MessageSender) {
    private val messages = ArrayList<SortableMessage>()
    /**
     * Once close sets this flag, accepts returns false from then on, because nothing resets it.
     */
    private var closed = false
    fun close() {
        closed = true
    }

    fun addMessage(message: SortableMessage) {
        // Equality follows the message's equals, so an equal message already in the group is
        // skipped.
        if (!messages.contains(message)) messages.add(message)
    }

    fun containsMessage(chatMessage: ConversationMessage): Boolean {
        // Returns true only when the given message equals the group's earliest entry by date, not
        // when it matches any later member.
        return messages.sortedWith(MessageDateOrderComparator()).firstOrNull() == chatMessage
    }

    private fun getLatestTimestamp(): Long {
        return messages.sortedWith(MessageDateComparator()).lastOrNull()?.sortByDate?.time ?: 0
    }

    private fun isWithinOneMinute(timestampMillis1: Long, timestampMillis2: Long): Boolean {
        // The bound is inclusive: the timestamps 1000 and 61000 are exactly 60000 ms apart and
        // still match.
        return abs(timestampMillis1 - timestampMillis2) <= TimeUnit.SECONDS.toMillis(60)
    }

    fun accepts(chatMessage: SortableMessage): Boolean {
        return !closed && isWithinOneMinute(getLatestTimestamp(), chatMessage.sortByDate.time)
    }

    class MessageDateOrderComparator : Comparator<SortableMessage> {
        override fun compare(o1: SortableMessage, o2: SortableMessage): Int {
            return compareValues(o1.sortByDate, o2.sortByDate)
        }
    }

    class MessageDateComparator : Comparator<SortableMessage> {
        override fun compare(o1: SortableMessage, o2: SortableMessage): Int {
            return compareValues(o1.sortByDate, o2.sortByDate)
        }
    }
}
