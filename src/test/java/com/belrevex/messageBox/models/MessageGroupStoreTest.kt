package com.belrevex.messageBox.models

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

/** The chat shows a time only on the first message of each group that MessageGroupStore forms. */
class MessageGroupStoreTest {

    private fun message(id: String, seconds: Long, sender: MessageSender = MessageSender.ME) =
        ConversationMessage(id, "text $id", Date(seconds * 1000), sender, State.SENT)

    private fun firstsOfGroups(store: MessageGroupStore, messages: List<ConversationMessage>) =
        messages.filter { store.containsMessage(it) }.map { it.identifier }

    @Test
    fun groupsMessagesOfOneSenderWithinAMinuteInDateOrder() {
        val messages = listOf(
            message("c", 110), message("a", 0), message("b", 60), // b is exactly a minute after a
            message("x", 30, MessageSender.COUNTER_PARTY), message("y", 200, MessageSender.COUNTER_PARTY)
        )
        val store = MessageGroupStore()
        store.setMessages(messages)

        // c is 50 s after b: the gap is measured from the group's latest message, not its first.
        assertEquals(listOf("a", "x", "y"), firstsOfGroups(store, messages))
    }

    @Test
    fun aSystemMessageClosesTheOpenGroups() {
        val a = message("a", 0)
        val b = message("b", 20)
        val x = message("x", 5, MessageSender.COUNTER_PARTY)
        val y = message("y", 25, MessageSender.COUNTER_PARTY)
        val system = SystemMessageBuilder().setSortByDate(Date(10_000)).build()
        val store = MessageGroupStore()
        store.setMessages(listOf(a, b, x, y))
        assertEquals(listOf("a", "x"), firstsOfGroups(store, listOf(a, b, x, y)))

        store.setMessages(listOf(a, b, x, y, system))
        assertEquals(listOf("a", "b", "x", "y"), firstsOfGroups(store, listOf(a, b, x, y)))
    }
}
