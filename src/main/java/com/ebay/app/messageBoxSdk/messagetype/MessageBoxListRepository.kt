/*
 * Chooses the canned quick-reply messages for a conversation: when the current user posted the ad
 * they get quick-reply updates, a pending conversation gets the standard quick replies for its ad,
 * and any other conversation gets none.
 */
package com.ebay.app.messageBoxSdk.messagetype

import com.ebay.app.messageBoxSdk.reactiveWrappers.QuickReplyRepositoryRx
import com.belrevex.messageBox.ConversationMessagesLoader
import com.belrevex.messageBox.extensions.isPendingConversation
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.models.CannedMessage
import com.belrevex.messageBox.models.Conversation2
import io.reactivex.Single

class MessageBoxListRepository : ConversationMessagesLoader {

    override fun loadMessages(conversation: Conversation2): Single<List<CannedMessage>> =
    when {
        isSpecialConversation(conversation) -> QuickReplyRepositoryRx().observeQuickReplyUpdates(conversation.ad.identifier)
        conversation.isPendingConversation() -> QuickReplyRepositoryRx().observeQuickReplies(conversation.ad.identifier)
        else -> Single.just(emptyList())
    }

    private fun isSpecialConversation(it: Conversation2) =
        it.ad.poster.identifier == MessageBox.instance.currentUser.identifier
}
