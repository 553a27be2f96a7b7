package com.belrevex.messageBox.adapters.diffCallbacks

import androidx.recyclerview.widget.DiffUtil
import com.belrevex.messageBox.models.ConversationViewModel
import com.belrevex.messageBox.models.TimedMessage

/**
 * Diff rules for TimedMessage lists. Conversations are matched by identifier and every other item
 * by equality.
 */
internal class BaseItemDiffCallback : DiffUtil.ItemCallback<TimedMessage>() {
    override fun areItemsTheSame(oldItem: TimedMessage, newItem: TimedMessage): Boolean {
        // Two conversations with the same identifier match here even when other fields differ;
        // areContentsTheSame still compares them in full.
        return if (oldItem is ConversationViewModel && newItem is ConversationViewModel) {
            oldItem.conversation.identifier == newItem.conversation.identifier
        } else {
            oldItem == newItem
        }
    }

    override fun areContentsTheSame(oldItem: TimedMessage, newItem: TimedMessage): Boolean {
        return oldItem == newItem
    }
}
