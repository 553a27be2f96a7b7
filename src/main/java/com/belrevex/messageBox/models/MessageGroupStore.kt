/*
 * Splits a message list into per-sender groups of messages sent close together. setMessages
 * discards the old groups and walks the messages in date order. Each conversation message joins
 * the latest of its sender's groups that accepts it, or else starts a new group. Any other message
 * type closes both senders' latest groups, so it breaks a run. containsMessage then asks only the
 * groups of the message's sender.
 */
package com.belrevex.messageBox.models

@Suppress("EmptyFunctionBlock")
class MessageGroupStore {
    private val counterPartyGroups = ArrayList<MessageGroup>()
    private val meGroups = ArrayList<MessageGroup>()

    fun containsMessage(message: ConversationMessage): Boolean {
        return getGroups(message.sender).any { it.containsMessage(message) }
    }

    private fun clear() {
        counterPartyGroups.clear()
        meGroups.clear()
    }

    fun setMessages(messages: List<SortableMessage>) {
        clear()
        // The date order matters because accepts compares each message against a group's latest
        // timestamp.
        messages.sortedWith(ChronologicalComparator()).forEach { m ->
            addToGroup(m)
        }
    }

    private fun getGroups(sender: MessageSender) = when (sender) {
        MessageSender.ME -> meGroups
        MessageSender.COUNTER_PARTY -> counterPartyGroups
    }

    private fun addToGroup(message: SortableMessage) {
        if (message is ConversationMessage) {
            // The search runs from the newest group. For example, messages at 0 s and 50 s share
            // one group, but a message at 120 s is 70 s after 50 s, so it starts a new group.
            getGroups(message.sender).lastOrNull { it.accepts(message) }?.let {
                it.addMessage(message)
                return
            }
            createGroup(message)
        } else {
            // The current groups are closed, so messages after this entry cannot join them even if
            // they fall within the minute.
            closeLastGroups()
        }
    }

    private fun closeLastGroups() {
        counterPartyGroups.lastOrNull()
            ?.close()
        meGroups.lastOrNull()
            ?.close()
    }

    private fun createGroup(message: ConversationMessage) {
        val group = MessageGroup(message.sender)
        addGroup(group)
        group.addMessage(message)
    }

    private fun addGroup(group: MessageGroup) {
        getGroups(group.sender).add(group)
    }

    class ChronologicalComparator : Comparator<SortableMessage> {
        override fun compare(o1: SortableMessage, o2: SortableMessage): Int {
            return compareValues(o1.sortByDate, o2.sortByDate)
        }
    }
}
