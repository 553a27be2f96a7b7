/*
 * Wraps the system NotificationManager, by default the app instance's, to create and delete
 * channels and groups and to report whether channels are switched off. Setup code wraps channels
 * with createChannelWrapper, and createChannel unwraps them before registering.
 */
package com.ebay.app.common.notifications

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import com.ebay.app.common.utils.AppInstance

class NotificationManagerWrapper(private val mNotificationManager: NotificationManager = AppInstance.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {

    fun createChannelGroups(groups: List<NotificationChannelGroup>) {
        mNotificationManager.createNotificationChannelGroups(groups)
    }

    /**
     * Only the wrapped channel reaches the manager, so the channel's own ID, not the holder's id,
     * decides which channel is created.
     */
    fun createChannel(channel: NotificationChannelHolder) {
        mNotificationManager.createNotificationChannel(unwrapChannel(channel))
    }

    /**
     * Null or empty IDs are inactive, and only a found channel at IMPORTANCE_NONE is also
     * inactive. Example: for an unregistered ID the lookup returns null, isChannelDisabled stays
     * false, and the result is true.
     */
    fun isChannelActive(channelId: String?): Boolean {
        var isChannelDisabled: Boolean = channelId.isNullOrEmpty()
        if (!isChannelDisabled) {
            val notificationChannel = mNotificationManager.getNotificationChannel(channelId)
            isChannelDisabled = notificationChannel != null && notificationChannel.importance == NotificationManager.IMPORTANCE_NONE
        }
        return isChannelDisabled.not()
    }

    /**
     * This check is stricter: IMPORTANCE_LOW also counts as off, while a missing channel counts as
     * enabled.
     */
    fun isMessagesChannelEnabled(): Boolean {
        val notificationChannel = mNotificationManager.getNotificationChannel(NotificationChannelIds.messagesChannelId)
        val isDisabled: Boolean = (notificationChannel != null && notificationChannel.importance == NotificationManager.IMPORTANCE_NONE) || (notificationChannel != null && notificationChannel.importance == NotificationManager.IMPORTANCE_LOW)
        return isDisabled.not()
    }

    /**
     * Missing channels count as active, so IDs never created still appear in the result.
     */
    fun getActiveChannelIds(): List<String> {
        return NotificationChannelIds.allChannelIds.map { id -> id.takeIf { isChannelActive(id) } }.filterNotNull()

    }

    fun deleteAllChannels() {
        mNotificationManager.notificationChannels.forEach {
            mNotificationManager.deleteNotificationChannel(it.id)
        }
    }

    fun deleteAllChannelGroups() {
        mNotificationManager.notificationChannelGroups.forEach {
            mNotificationManager.deleteNotificationChannelGroup(it.id)
        }
    }

    companion object {
        fun createChannelWrapper(id: String, notificationChannel: NotificationChannel): NotificationChannelHolder {
            return NotificationChannelHolder(id, notificationChannel)
        }

        fun unwrapChannel(wrapper: NotificationChannelHolder): NotificationChannel {
            return wrapper.channel
        }
    }
}
