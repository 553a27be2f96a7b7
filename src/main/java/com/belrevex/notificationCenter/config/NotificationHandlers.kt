/*
 * Collects one replaceable lambda per notification-center operation and exposes them through a
 * controller built by createListener. Each controller method calls the current value of the
 * matching property when it runs, so reassigning a handler also changes listeners created earlier.
 * The default operation handlers ignore their arguments and never invoke the callback.
 */
package com.belrevex.notificationCenter.config

import com.belrevex.notificationCenter.base.ResultCallback
import com.belrevex.notificationCenter.entity.Notification
import com.belrevex.notificationCenter.entity.Notifications

/**
 * A set of default handlers for [NotificationCenterController] operations.
 */
class NotificationHandlers {
    /**
     * Read on every getPageSize call, so reassigning it changes the value returned by listeners
     * created earlier. The default is 10.
     */
    var pageSize: () -> Int = { 10 }
    /**
     * Receives loadPage's arguments unchanged, including a last notification id that may be null.
     */
    var fetchHandler: (String?, Int, ResultCallback<Notifications>) -> Unit = { _, _, _ -> }
    var deleteHandler: (Notification, ResultCallback<Unit>) -> Unit = { _, _ -> }
    var readHandler: (Notification, ResultCallback<Unit>) -> Unit = { _, _ -> }
    /**
     * Unlike the delete and read handlers, this gets only an id string, passed through from
     * markAllAsNotNew.
     */
    var seenHandler: (String, ResultCallback<Unit>) -> Unit = { _, _ -> }

    /**
     * Each call returns a new controller, but all of them share this object's handler properties.
     */
    fun createListener(): NotificationCenterController {
        return object : NotificationCenterController {
            override fun getPageSize(): Int = pageSize()

            override fun loadPage(lastNotificationId: String?, limit: Int, callback: ResultCallback<Notifications>) {
                fetchHandler(lastNotificationId, limit, callback)
            }

            override fun deleteNotification(notification: Notification, callback: ResultCallback<Unit>) {
                deleteHandler(notification, callback)
            }

            override fun markAsRead(notification: Notification, callback: ResultCallback<Unit>) {
                readHandler(notification, callback)
            }

            override fun markAllAsNotNew(lastNotificationId: String, callback: ResultCallback<Unit>) {
                seenHandler(lastNotificationId, callback)
            }
        }
    }
}
