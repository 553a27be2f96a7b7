/*
 * Display contract that ConversationMessageViewHolderPresenter drives for one conversation
 * message: its text, send state, time stamp and profile image, plus the actions of opening a
 * profile and copying text.
 */
package com.belrevex.messageBox.adapters.viewHolders

import com.belrevex.messageBox.models.ConversationUser
import com.belrevex.messageBox.models.MessageSender
import com.belrevex.messageBox.models.State

interface ConversationMessageView {

    fun openUserProfile(user: ConversationUser)
    fun showStatus(state: State, sender: MessageSender)
    fun showMessage(message: String)
    fun setSendingVisible(visible: Boolean)
    fun showTimestamp(date: String)
    fun setTimeStampVisible(visible: Boolean)
    fun loadProfileImage(imageUrl: String)
    fun copyMessage(message: String)
}
