/*
 * Registers the app's Android notification channels and the messages channel group through
 * NotificationManagerWrapper, using IDs from NotificationChannelIds. When IconBadgeAbTest reports
 * any test group, createAllChannels first deletes all existing channels and groups. It then
 * creates the group and each channel whose config flag is on. createSecondaryChannels adds the
 * payments and favorites channels. Each create method pairs a config check with a build method
 * that sets the name, importance and badge visibility, plus light, vibration and sound for
 * alerting channels.
 */
package com.ebay.app.common.notifications

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.media.AudioAttributes
import com.ebay.app.R
import com.ebay.app.abTesting.IconBadgeAbTest
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.ViewUtils

class NotificationChannelSetup {
    /**
     * Keeps the groups added by createChannelGroups, and the whole list is passed to the manager
     * each time.
     */
    private val channelGroups: MutableList<NotificationChannelGroup> = mutableListOf()
    private val audioAttributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
        .build()
    private val appInstance:AppInstance=AppInstance.getInstance()
    private val appConfig: AppConfig = AppConfig.instanceOf()
    private val notificationManagerWrapper = NotificationManagerWrapper()
    private val abTestConfig = IconBadgeAbTest()

    fun createAllChannels() {
        // Clean up old channels if new ones are about to be created
        if (abTestConfig.isInAnyTestGroup()) {
            // Channel IDs carry the test suffix, so channels made under an earlier suffix would
            // otherwise stay registered beside the new ones. Everything is cleared, and the
            // current channels are re-created below.
            notificationManagerWrapper.deleteAllChannels()
            notificationManagerWrapper.deleteAllChannelGroups()
        }

        // Must run before createMessagesChannel, because the platform rejects a channel whose
        // group is not yet registered.
        createChannelGroups()
        createPostChannel()
        createSavedSearchChannel()
        createBumpUpChannel()
        createMarketingChannel()
        createDraftAdChannel()
        createMessagesChannel()
        createFavoritesChannel()
        createUploadChannel()
    }

    /**
     * The payments channel joins MESSAGES_GROUP_ID, so createAllChannels must have registered that
     * group first. The favorites channel is also made in createAllChannels. Creating it again
     * reuses the same ID, so no second channel appears.
     */
    fun createSecondaryChannels() {
        createPaymentsChannel()
        createFavoritesChannel()
    }

    private fun createChannelGroups() {
        channelGroups.add(NotificationChannelGroup(MESSAGES_GROUP_ID, appInstance.getString(R.string.channels_messages_group)))
        notificationManagerWrapper.createChannelGroups(channelGroups)
    }

    private fun createPostChannel() {
        val asyncPostChannelHolder = NotificationManagerWrapper.createChannelWrapper(
            NotificationChannelIds.asyncPostChannelId, buildPostChannel())
        notificationManagerWrapper.createChannel(asyncPostChannelHolder)
    }

    /**
     * Every create method follows this pattern. The channel is registered only when its flag is
     * true; otherwise nothing happens and a channel already under that ID is left untouched.
     */
    private fun createSavedSearchChannel() {
        if (appConfig.isCompact) {
            val savedSearchChannelHolder = NotificationManagerWrapper.createChannelWrapper(
                NotificationChannelIds.savedSearchChannelId, buildSavedSearchChannel())
            notificationManagerWrapper.createChannel(savedSearchChannelHolder)
        }
    }

    private fun createBumpUpChannel() {
        if (appConfig.isSavedBased) {
            val bumpUpChannelHolder = NotificationManagerWrapper.createChannelWrapper(
                NotificationChannelIds.bumpUpChannelId, buildBumpUpChannel())
            notificationManagerWrapper.createChannel(bumpUpChannelHolder)
        }
    }

    private fun createMarketingChannel() {
        if (appConfig.isFilterBased) {
            val marketingChannelHolder = NotificationManagerWrapper.createChannelWrapper(
                NotificationChannelIds.marketingChannelId, buildMarketingChannel())
            notificationManagerWrapper.createChannel(marketingChannelHolder)
        }
    }

    private fun createDraftAdChannel() {
        if (appConfig.isWatchingEnabled) {
            val draftChannelHolder = NotificationManagerWrapper.createChannelWrapper(
                NotificationChannelIds.draftAdChannelId, buildDraftAdChannel())
            notificationManagerWrapper.createChannel(draftChannelHolder)
        }
    }

    private fun createMessagesChannel() {
        if (appConfig.getMessageBoxConfig().isContactEnabled) {
            val messagesChannelHolder = NotificationManagerWrapper.createChannelWrapper(
                NotificationChannelIds.messagesChannelId, buildMessagesChannel())
            notificationManagerWrapper.createChannel(messagesChannelHolder)
        }
    }

    private fun createPaymentsChannel() {
        if (appConfig.createP2pPaymentConfig().isPayPalEnabled) {
            val paymentsChannelHolder = NotificationManagerWrapper.createChannelWrapper(
                NotificationChannelIds.p2pNotificationChannelId, buildPaymentsChannel())
            notificationManagerWrapper.createChannel(paymentsChannelHolder)
        }
    }

    private fun createUploadChannel() {
        if (appConfig.isLocationRequired) {
            val uploadChannelHolder = NotificationManagerWrapper.createChannelWrapper(
                NotificationChannelIds.attachmentUploadChannelId, buildUploadChannel())
            notificationManagerWrapper.createChannel(uploadChannelHolder)
        }
    }

    private fun createFavoritesChannel(){
        if (appConfig.favoritesConfig.isWatchlistNotificationsEnabled()) {
            val favoritesChannelHolder = NotificationManagerWrapper.createChannelWrapper(
                NotificationChannelIds.watchlistChannelId, buildFavoritesChannel()
            )
            notificationManagerWrapper.createChannel(favoritesChannelHolder)
        }
    }

    /**
     * The saved search, bump up, marketing, draft ad and messages channels share this shape:
     * default importance, alert defaults, then the badge setting.
     */
    private fun buildSavedSearchChannel(): NotificationChannel {
        val channel = NotificationChannel(
            NotificationChannelIds.savedSearchChannelId,
            appInstance.getString(R.string.channels_saved_search),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        applyAlertDefaults(channel)
        setBadgeVisibility(channel)
        return channel
    }

    /**
     * Low importance with no alert defaults, so no lights, vibration or sound are set here. The
     * upload channel is built the same way.
     */
    private fun buildPostChannel(): NotificationChannel {
        val channel = NotificationChannel(
            NotificationChannelIds.asyncPostChannelId,
            appInstance.getString(R.string.channels_post),
            NotificationManager.IMPORTANCE_LOW
        )
        setBadgeVisibility(channel)
        return channel
    }

    private fun buildBumpUpChannel(): NotificationChannel {
        val channel = NotificationChannel(
            NotificationChannelIds.bumpUpChannelId,
            appInstance.getString(R.string.channels_bump_up),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        applyAlertDefaults(channel)
        setBadgeVisibility(channel)
        return channel
    }

    private fun buildMarketingChannel(): NotificationChannel {
        val channel = NotificationChannel(
            NotificationChannelIds.marketingChannelId,
            appInstance.getString(R.string.channels_marketing),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        applyAlertDefaults(channel)
        setBadgeVisibility(channel)
        return channel
    }

    private fun buildDraftAdChannel(): NotificationChannel {
        val channel = NotificationChannel(
            NotificationChannelIds.draftAdChannelId,
            appInstance.getString(R.string.channels_draft_ads),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        applyAlertDefaults(channel)
        setBadgeVisibility(channel)
        return channel
    }

    private fun buildMessagesChannel(): NotificationChannel {
        val channel = NotificationChannel(
            NotificationChannelIds.messagesChannelId,
            appInstance.getString(R.string.channels_messages),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        applyAlertDefaults(channel)
        setBadgeVisibility(channel)
        // Must name a group that createChannelGroups has registered, or channel creation fails.
        channel.group = MESSAGES_GROUP_ID
        return channel
    }

    /**
     * This is the only channel that combines high importance with the alert defaults. It shares
     * the messages group.
     */
    private fun buildPaymentsChannel(): NotificationChannel {
        val channel = NotificationChannel(
            NotificationChannelIds.p2pNotificationChannelId,
            appInstance.getString(R.string.channels_payments),
            NotificationManager.IMPORTANCE_HIGH
        )
        applyAlertDefaults(channel)
        setBadgeVisibility(channel)
        channel.group = MESSAGES_GROUP_ID
        return channel
    }

    private fun buildUploadChannel(): NotificationChannel {
        val channel = NotificationChannel(
            NotificationChannelIds.attachmentUploadChannelId,
            appInstance.getString(R.string.channels_uploading_attachment),
            NotificationManager.IMPORTANCE_LOW
        )
        setBadgeVisibility(channel)
        return channel
    }

    /**
     * High importance, but applyAlertDefaults is not called, so lights, vibration and sound stay
     * at the platform defaults.
     */
    private fun buildFavoritesChannel(): NotificationChannel {
        val channel = NotificationChannel(
            NotificationChannelIds.watchlistChannelId,
            appInstance.getString(R.string.Favorites),
            NotificationManager.IMPORTANCE_HIGH
        )
        setBadgeVisibility(channel)
        return channel
    }

    /**
     * Applied to every channel, so all channels follow the same variant. Any other variant, or no
     * test group, shows the badge.
     */
    private fun setBadgeVisibility(channel: NotificationChannel) {
        // The launcher icon badge is hidden for variant B
        channel.setShowBadge(!abTestConfig.isVariantB())
    }

    /**
     * Turns on lights and vibration and sets the configured default sound, tagged as a
     * notification sound through audioAttributes. It reads AppConfig.instanceOf() directly, not
     * the appConfig field.
     */
    private fun applyAlertDefaults(channel: NotificationChannel) {
        channel.enableLights(true)
        channel.lightColor = 4
        channel.enableVibration(true)

        channel.setSound(ViewUtils.getSoundUri(AppConfig.instanceOf().defaultInt), audioAttributes)
    }

    companion object {
        /**
         * Shared by the group registered in createChannelGroups and by the group of the messages
         * and payments channels.
         */
        const val MESSAGES_GROUP_ID = "messagesGroup"
    }
}
