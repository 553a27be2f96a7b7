package com.belrevex.notificationCenter.config

import android.content.Context
import com.belrevex.notificationCenter.entity.Notification

class NotificationActionConfig internal constructor() {
    /**
     * Both defaults are no-ops, so an unset callback does nothing.
     */
    internal var notificationAction: (Context, Notification) -> Unit = { _: Context, _: Notification -> }

    internal var contextAction: (Context) -> Unit = {}

    fun toListener(): NotificationActionListener {
        return object : NotificationActionListener{
            override fun onNotificationOpen(context: Context, notification: Notification) {
                // The lambdas are read per call, so reassigning them reaches existing listeners.
                notificationAction.invoke(context, notification)
            }

            override fun onOpen(context: Context) {
                contextAction.invoke(context)
            }
        }
    }
}
