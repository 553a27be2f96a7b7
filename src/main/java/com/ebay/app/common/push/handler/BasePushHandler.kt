/*
 * Gives push handlers shared helpers built on the channel each subclass returns from getChannelId:
 * checking whether that channel is enabled, and logging a channel id as shown.
 */
package com.ebay.app.common.push.handler

import android.content.Context
import com.ebay.app.common.notifications.NotificationChannelSupport
import com.ebay.app.common.notifications.NotificationLogger

abstract class BasePushHandler {
    abstract fun getChannelId(): String

    fun trackNotificationType(notificationChannelAsType: String) {
        NotificationLogger().logNotificationAsShown(notificationChannelAsType)
    }

    fun isChannelEnabled(context: Context): Boolean {
        val notificationUtils = NotificationChannelSupport();
       return  notificationUtils.isChannelEnabled(context, getChannelId())
    }

}
