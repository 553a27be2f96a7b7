/*
 * Callbacks for a change to one conversation or to the whole sortable list.
 */
package com.belrevex.messageBox.adapters

import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.SortableMessage

interface ConversationChangeListener {
    fun onConversationChanged(conversation: Conversation2)
    fun onConversationsChanged(conversations: List<SortableMessage>)
}
