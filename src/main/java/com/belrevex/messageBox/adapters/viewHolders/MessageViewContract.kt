/*
 * The row view implements this contract. ImageMessageViewHolderPresenter calls the setters on
 * every bind, and calls openImage and openUserProfile from its click handlers.
 */
package com.belrevex.messageBox.adapters.viewHolders

import com.belrevex.messageBox.models.ConversationUser
import com.belrevex.messageBox.models.MessageSender
import com.belrevex.messageBox.models.State

/**
 * An image message row as its presenter drives it.
 */
internal interface MessageViewContract {

    fun setMessageDimmed(dim: Boolean)

    fun setTimeStampVisible(visible: Boolean)

    fun setTimeStamp(timeStampText: String)

    fun loadMessageImage(url: String)

    fun loadProfileImage(url: String)

    fun setState(state: State, sender: MessageSender)

    /**
     * The presenter enables this only for FAILED messages, so a tap can retry the send.
     */
    fun setLayoutClickable(clickable: Boolean)

    fun setImageClickable(clickable: Boolean)

    fun openImage(url: String)

    fun openUserProfile(user: ConversationUser)
}
