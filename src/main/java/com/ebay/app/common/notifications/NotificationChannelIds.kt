/*
 * Builds every notification channel ID by appending one A/B test label to a fixed base name, and
 * exposes the IDs as companion constants and through instance getters. The label is read once,
 * when the companion is initialized, so every ID stays the same for the rest of the process.
 * Channel setup and channel status checks both read these constants, so they always agree.
 */
package com.ebay.app.common.notifications

import com.ebay.app.abTesting.IconBadgeAbTest
import com.ebay.app.common.config.AppConfig

class NotificationChannelIds (private val appconfig: AppConfig = AppConfig.instanceOf()){

    fun getP2pNotificationChannel(): String {
        return p2pNotificationChannelId
    }

    fun getSavedSearchChannel(): String {
        return savedSearchChannelId
    }

    fun getAsyncPostChannel(): String {
        return asyncPostChannelId
    }

    fun getBumpUpChannel(): String {
        return bumpUpChannelId
    }

    /**
     * Like the other getters, this returns the registered marketingChannelId.
     */
    fun getMarketingNotificationChannel(): String {
        return marketingChannelId
    }

    fun getDraftAdChannel(): String {
        return draftAdChannelId
    }

    fun getAttachmentUploadChannel(): String {
        return attachmentUploadChannelId
    }

    fun getMessagesChannel(): String {
        return messagesChannelId
    }

    /**
     * Returns the same ID as getP2pNotificationChannel.
     */
    fun getP2pChannelId(): String {
        return p2pNotificationChannelId
    }

    companion object {
        /**
         * Evaluated once, when the companion is first loaded. Every ID below embeds it, so a
         * different label gives a whole new set of channel IDs.
         */
        private val channelSuffix = IconBadgeAbTest().getBadgeLabel()

        val savedSearchChannelId = "savedSearchChannelId$channelSuffix"
        val messagesChannelId = "messagesChannelId$channelSuffix"
        val p2pNotificationChannelId = "p2pNotificationChannelID$channelSuffix"
        val asyncPostChannelId = "asyncPostChannelId$channelSuffix"
        val bumpUpChannelId = "bumpUpChannelId$channelSuffix"
        val marketingChannelId = "marketingChannelId$channelSuffix"
        val draftAdChannelId = "draftAdChannelId$channelSuffix"
        val watchlistChannelId = "watchlistChannelId$channelSuffix"
        val attachmentUploadChannelId = "attachmentUploadChannelId$channelSuffix"

        /**
         * Lists all nine IDs, including watchlistChannelId, which has no instance getter.
         * getActiveChannelIds in the wrapper checks each entry of this list.
         */
        val allChannelIds = listOf(savedSearchChannelId, messagesChannelId, p2pNotificationChannelId,
                asyncPostChannelId, bumpUpChannelId, marketingChannelId, draftAdChannelId, watchlistChannelId,
                attachmentUploadChannelId)
    }
}
