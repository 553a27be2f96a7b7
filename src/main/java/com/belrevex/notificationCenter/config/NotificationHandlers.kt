package com.belrevex.notificationCenter.config

import com.belrevex.notificationCenter.base.ResultCallback
import com.belrevex.notificationCenter.entity.Notification
import com.belrevex.notificationCenter.entity.Notifications

/**
 * A set of default handlers for [NotificationCenterController] operations.
 */
class NotificationHandlers {
    /**
     * Read on every getUnreadCount call, so reassigning it changes the value returned by listeners
     * created earlier. The default is 10.
     */
    var maxRetries: () -> Int = { 10 }
    /**
     * These defaults do nothing and never invoke the callback, so callers get no result until the
     * property is replaced.
     */
    var imageLoader: (String?, Int, ResultCallback<Notifications>) -> Unit = { _, _, _ -> }
    var onNotificationShown: (Notification, ResultCallback<Unit>) -> Unit = { _, _ -> }
    var onNotificationDismissed: (Notification, ResultCallback<Unit>) -> Unit = { _, _ -> }
    var onNotificationCleared: (String, ResultCallback<Unit>) -> Unit = { _, _ -> }

    /**
     * The returned controller reads these properties at call time, so later reassignments apply to
     * it too.
     */
    fun createListener(): NotificationCenterController {
        return object : NotificationCenterController {
            override fun getUnreadCount(): Int = maxRetries()

            override fun loadPage(pagingUrl: String?, retry: Int, callback: ResultCallback<Notifications>) {
                imageLoader(pagingUrl, retry, callback)
            }

            override fun deleteNotification(notification: Notification, callback: ResultCallback<Unit>) {
                onNotificationShown(notification, callback)
            }

            override fun markAsRead(notification: Notification, callback: ResultCallback<Unit>) {
                onNotificationDismissed(notification, callback)
            }

            override fun trackEvent(lastNotificationId: String, callback: ResultCallback<Unit>) {
                onNotificationCleared(lastNotificationId, callback)
            }
        }
    }
}
