package com.belrevex.notificationCenter.config

import com.belrevex.notificationCenter.base.ResultCallback
import com.belrevex.notificationCenter.entity.Notification
import com.belrevex.notificationCenter.entity.Notifications

/**
 * Except getUnreadCount, every method reports through its callback instead of returning. After
 * markAsRead and deleteNotification, the callback must trigger unread-count recalculation.
 */
interface NotificationCenterController {

    /** Returns current unread count */
    fun getUnreadCount(): Int

    /** Loads page for specified section */
    fun loadPage(sectionId: String?, page: Int, callback: ResultCallback<Notifications>)

    /** Tracks an event */
    fun trackEvent(name: String, callback: ResultCallback<Unit>)

    /** Do not forget to request recalculation of unreadCount in callback! */
    fun markAsRead(notification: Notification, callback: ResultCallback<Unit>)

    /** Do not forget to request recalculation of unreadCount in callback! */
    fun deleteNotification(notification: Notification, callback: ResultCallback<Unit>)
}
