/*
 * Implements the SDK's router by sending each navigation request to the matching app activity. It
 * passes the Context and the image URL, ad id, conversation id or user identifier through
 * unchanged.
 */
package com.ebay.app.messageBoxSdk.messagetype

import android.content.Context
import com.ebay.app.common.activities.SingleAdDetailsActivity
import com.ebay.app.common.config.AppConfig
import com.ebay.app.messageBox.activities.MessageBoxChatZoomImageActivity
import com.ebay.app.messageBox.config.MessageBoxConfig
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkChatActivity
import com.ebay.app.search.activities.PostersAdListActivity
import com.belrevex.messageBox.MessageBoxRouter
import com.belrevex.messageBox.models.ConversationUser

/**
 * The config defaults to the one held by AppConfig and is read once, when the navigator is
 * constructed.
 */
class MessageBoxNavigator(
    private val messageBoxConfig: MessageBoxConfig = AppConfig.instanceOf().messageBoxConfig
) : MessageBoxRouter {
    override fun openImage(context: Context, imageUrl: String) {
        MessageBoxChatZoomImageActivity.launch(context, imageUrl)
    }

    override fun openAdDetails(context: Context, adId: String) {
        SingleAdDetailsActivity.startWithAdId(context, adId)
    }

    override fun openConversationDetails(context: Context, conversationId: String) {
        MessageBoxSdkChatActivity.startConversation(context, conversationId)
    }

    /**
     * When isPhoneEnabled is false this call does nothing and no screen opens.
     */
    override fun openUserProfile(context: Context, conversationUser: ConversationUser) {
        if (messageBoxConfig.isPhoneEnabled) {
            PostersAdListActivity.startForUser(context, conversationUser.identifier)
        }
    }
}
