/*
 * Holds what one image row shows, plus two deferred actions. Each action takes its collaborator as
 * an argument, supplied by the presenter. timestamp defaults to empty, and markMessageAsRead
 * defaults to doing nothing.
 */
package com.belrevex.messageBox.adapters.viewHolders

import com.belrevex.messageBox.models.ConversationUser
import com.belrevex.messageBox.models.MessageSender
import com.belrevex.messageBox.models.State
import com.belrevex.messageBox.repositories.ConversationRepository
import com.belrevex.messageBox.repositories.MessageCreator

internal data class ImageMessageViewModel(
        val state: State,
        val timestamp: String = "",
        val imageUrl: String,
        val userUrl: String,
        val sender: MessageSender,
        val conversationUser: ConversationUser,
        val onMessageClick: (MessageCreator) -> Unit,
        val markMessageAsRead: (ConversationRepository) -> Unit = {})
