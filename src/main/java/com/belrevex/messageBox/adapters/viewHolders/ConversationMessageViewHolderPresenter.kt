/*
 * Turns one conversation message item into calls on a ConversationMessageView and handles the
 * row's actions. bind must run first: it stores the view model in a lateinit field that resend,
 * onProfileClicked and onTimeClick read. It then renders the message and its user, and may mark
 * the message read through the repository. Resending goes through MessageCreator.
 */
package com.belrevex.messageBox.adapters.viewHolders

import com.belrevex.messageBox.models.ConversationUser
import com.belrevex.messageBox.models.ConversationMessageViewModel
import com.belrevex.messageBox.models.MessageBoxItem
import com.belrevex.messageBox.models.MessageSender
import com.belrevex.messageBox.models.State
import com.belrevex.messageBox.repositories.ConversationRepository
import com.belrevex.messageBox.repositories.MessageCreator

class ConversationMessageViewHolderPresenter(
    private val view: ConversationMessageView,
    private val repository: ConversationRepository = ConversationRepository.instance,
    private val messageCreator: MessageCreator = MessageCreator.getInstance()
) : ProfileClickHandler {

    private lateinit var messageViewModel: ConversationMessageViewModel

    fun bind(data: MessageBoxItem) {
        messageViewModel = asMessage(data)
        render()
        renderUser()
        markRead()
    }

    private fun asMessage(ad: MessageBoxItem): ConversationMessageViewModel {
        when (ad) {
            is ConversationMessageViewModel -> return ad
            else -> throw IllegalArgumentException("$ad was not a ConversationMessageViewModel! Only a ConversationMessageViewModel can be displayed with the ConversationMessageViewHolder!")
        }
    }

    private fun render() {
        messageViewModel.run {
            // The sending indicator shows only while the state is PENDING. An empty time stamp
            // hides the time stamp view but is still passed to showTimestamp.
            view.setSendingVisible(message.state == State.PENDING)
            view.showMessage(message.text)
            view.showStatus(message.state, message.sender)
            view.setTimeStampVisible(timeStamp.isNotEmpty())
            view.showTimestamp(timeStamp)
        }
    }

    private fun renderUser() {
        val user: ConversationUser = messageViewModel.conversationUser
        view.loadProfileImage(user.imageUrl)
    }

    private fun markRead() {
        messageViewModel.run {
            // Only counterparty messages in DELIVERED or SENT state with a non-blank identifier
            // are marked read, so messages from any other sender, or with a blank identifier, make
            // no repository call.
            if (message.sender == MessageSender.COUNTER_PARTY
                && message.state in arrayOf(State.DELIVERED, State.SENT)
                && message.identifier.isNotBlank()
            ) repository.markAsRead(conversationId, message)
        }
    }

    fun resend() {
        messageViewModel.message.run {
            // Only a FAILED message is resent, passing its text and the message itself. Other
            // states do nothing.
            if (state== State.FAILED) messageCreator.sendTextMessage(text, this)
        }
    }

    override fun onProfileClicked() = view.openUserProfile(messageViewModel.conversationUser)
    fun onTimeClick(){
        view.copyMessage(messageViewModel.message.text)
    }

}
