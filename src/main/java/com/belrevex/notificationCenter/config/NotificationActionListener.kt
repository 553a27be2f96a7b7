package com.belrevex.notificationCenter.config

import android.content.Context
import com.belrevex.notificationCenter.entity.Notification

/**
 * onWelcomeNotificationOpen gets only a Context; onNotificationOpen also gets the notification.
 */
interface NotificationActionListener {
    fun onWelcomeNotificationOpen(context: Context) : Unit

    fun onNotificationOpen(context: Context, notification: Notification)
}
