package com.belrevex.messageBox.adapters.viewHolders

import com.belrevex.messageBox.models.ConversationSystemMessageViewModel
import com.belrevex.messageBox.models.MessageBoxItem

/**
 * Binds a system message row: its text, and its time when there is one. System messages have no
 * sender to open, so a click on the picture does nothing.
 */
class ConversationSystemMessageViewHolderPresenter(private val view: LabelView) : ProfileClickHandler {

    fun bind(data: MessageBoxItem) {
        val viewModel = data as? ConversationSystemMessageViewModel
            ?: throw IllegalArgumentException("$data was not a ConversationSystemMessageViewModel! Only a ConversationSystemMessageViewModel can be displayed with the ConversationSystemMessageViewHolder!")
        view.setSpannableText(viewModel.message.text)
        view.setTimeStamp(viewModel.timeStamp)
        view.setTimeStampVisible(viewModel.timeStamp.isNotEmpty())
    }

    override fun onProfileClicked() = Unit
}
