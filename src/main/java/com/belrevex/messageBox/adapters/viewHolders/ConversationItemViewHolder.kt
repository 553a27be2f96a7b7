/*
 * Fills a conversation-list row from a ConversationViewModel on each bind. It also sets new click
 * listeners each time, so a reused holder reports the item it shows now. The status area shows one
 * of three things, in this order of priority: the unread count, a read mark when the last message
 * is from the user, or nothing.
 */
package com.belrevex.messageBox.adapters.viewHolders

import android.content.Context
import com.belrevex.messageBox.extensions.createView
import com.belrevex.messageBox.extensions.hasUnread
import com.belrevex.messageBox.extensions.isLastMessageFromMe
import com.belrevex.messageBox.extensions.loadImage
import com.belrevex.messageBox.extensions.setVisible
import com.belrevex.messageBox.layouts.ConversationItemLayout
import com.belrevex.messageBox.models.ConversationMessage
import com.belrevex.messageBox.models.ConversationViewModel
import com.belrevex.messageBox.models.MessageBoxItem

/**
 * A row of the conversation list: counterpart, ad title, draft or latest message, time, ad picture
 * and status. A click reports the conversation to the list through [FlagStore.onConversationClicked], a long
 * click through [FlagStore.onConversationLongClicked].
 */
internal class ConversationItemViewHolder(
    private val layout: ConversationItemLayout,
    context: Context,
    private val flagStore: FlagStore
) : MessageViewHolder(layout.createView(context)) {

    override fun <T : MessageBoxItem> bind(data: T) {
        // Any other item type throws, so the adapter must send only ConversationViewModel items to
        // this holder.
        val item = data as? ConversationViewModel
            ?: throw IllegalArgumentException("$data was not a ConversationViewModel! Only a ConversationViewModel can be displayed with the ConversationItemViewHolder!")
        val conversation = item.conversation
        layout.conversationTitle.text = conversation.counterParty.name
        layout.conversationSubTitle.text = conversation.ad.displayTitle
        // A non-empty draft wins over all messages. Otherwise the ConversationMessage with the
        // greatest sortByDate is shown. With no such message the text is empty. For example, a
        // draft "hi" is shown even when newer messages exist.
        layout.mostRecentMessage.text = if (item.draft.isNotEmpty()) item.draft else
            conversation.messages.filterIsInstance<ConversationMessage>().maxByOrNull { it.sortByDate }?.text.orEmpty()
        layout.timeStamp.text = item.timeStamp
        layout.activationOverlay.setVisible(item.isActivated)
        layout.conversationImage.loadImage(conversation.ad.displayImageUrl)
        // Unread is checked first, so an unread conversation never shows the read mark. The
        // isNotEmpty check means isLastMessageFromMe is evaluated only when messages exist. The
        // else branch clears the status so a reused row drops its old one.
        when {
            conversation.hasUnread() -> layout.conversationStatus.showUnreadCount(conversation.unreadCount)
            conversation.messages.isNotEmpty() && conversation.isLastMessageFromMe() -> layout.conversationStatus.showReadStatus()
            else -> layout.conversationStatus.clearStatus()
        }
        // Both lambdas capture this bind's identifier and isActivated value, and each bind
        // replaces the previous listeners.
        itemView.setOnClickListener { flagStore.onConversationClicked(conversation.identifier, item.isActivated) }
        itemView.setOnLongClickListener { flagStore.onConversationLongClicked(conversation.identifier, item.isActivated) }
    }
}
