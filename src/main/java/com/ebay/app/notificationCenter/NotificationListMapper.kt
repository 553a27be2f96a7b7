/*
 * Converts the app's NotificationList into the library's Notifications, mapping each
 * NotificationItem one to one and passing unreadCount as newCount. toNotificationList is the only
 * public entry, used on fetched pages.
 */
package com.ebay.app.notificationCenter

import com.ebay.app.notificationCenter.models.NotificationItem
import com.ebay.app.notificationCenter.models.NotificationList
import com.belrevex.notificationCenter.entity.Notification
import com.belrevex.notificationCenter.entity.Notifications

private fun NotificationList.mapNotifications(): Notifications {
    return Notifications(
        notifications = notifications.map(NotificationItem::toNotificationItem),
        newCount = unreadCount
    )
}

/**
 * The fields are copied as they are.
 */
private fun NotificationItem.toNotificationItem(): Notification {
    return Notification(
        id = id,
        title = title,
        body = body,
        pictureUrl = pictureUrl,
        dateCreated = dateCreated,
        read = read,
        destinationUrl = destinationUrl
    )
}

fun NotificationList.toNotificationList(): Notifications {
    return this.mapNotifications()
}
