package com.ebay.app.notificationCenter.models

/**
 * A page of the notification centre as the API sends it, with the count of unread notifications.
 */
data class NotificationList(
    val notifications: List<NotificationItem> = emptyList(),
    val unreadCount: Int = 0
)
