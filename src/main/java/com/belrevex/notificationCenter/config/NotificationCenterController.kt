package com.belrevex.notificationCenter.config

import com.belrevex.notificationCenter.base.ResultCallback
import com.belrevex.notificationCenter.entity.Notification
import com.belrevex.notificationCenter.entity.Notifications

/**
 * Except getPageSize, every method reports through its callback instead of returning. After
 * markAsRead and deleteNotification, the callback must trigger unread-count recalculation.
 */
interface NotificationCenterController {

    /** Returns how many notifications a page holds */
    fun getPageSize(): Int

    /** Loads the page after lastNotificationId, or from the top when it is null */
    fun loadPage(lastNotificationId: String?, limit: Int, callback: ResultCallback<Notifications>)

    /** Marks all notifications as not new */
    fun markAllAsNotNew(lastNotificationId: String, callback: ResultCallback<Unit>)

    /** Do not forget to request recalculation of unreadCount in callback! */
    fun markAsRead(notification: Notification, callback: ResultCallback<Unit>)

    /** Do not forget to request recalculation of unreadCount in callback! */
    fun deleteNotification(notification: Notification, callback: ResultCallback<Unit>)
}
