/*
 * Holds two replaceable click handlers and wraps them in a NotificationActionListener, so opening
 * a regular or welcome notification calls whichever handler is set at that moment.
 */
package com.belrevex.notificationCenter.config

import android.content.Context
import com.belrevex.notificationCenter.entity.Notification

class NotificationActionConfig internal constructor() {
    internal var notificationClickHandler: (Context, Notification) -> Unit = { _: Context, _: Notification -> }

    internal var welcomeNotificationClickHandler: (Context) -> Unit = {}

    /**
     * The returned object reads the handler fields on every call, so handlers reassigned after
     * toListener still take effect.
     */
    fun toListener(): NotificationActionListener {
        return object : NotificationActionListener{
            override fun onNotificationOpen(context: Context, notification: Notification) {
                notificationClickHandler.invoke(context, notification)
            }

            override fun onWelcomeNotificationOpen(context: Context) {
                welcomeNotificationClickHandler.invoke(context)
            }
        }
    }
}
