package com.ebay.app.notificationCenter

import com.ebay.app.notificationCenter.models.NotificationItem
import com.ebay.app.notificationCenter.models.NotificationList
import com.belrevex.notificationCenter.entity.Notification2
import com.belrevex.notificationCenter.entity.Notifications

/**
 * Items keep their order, and unreadCount is carried over as it is.
 */
private fun NotificationList.mapNotifications(): Notifications {
    return Notifications(
        notifications = notifications.map(NotificationItem::toNotificationItem),
        unreadNotificationCount = unreadCount
    )
}

/**
 * The field names differ between the two models: body becomes text and dateCreated becomes
 * creationDate. The other fields are copied as they are.
 */
private fun NotificationItem.toNotificationItem(): Notification2 {
    return Notification2(
        id = id,
        title = title,
        text = body,
        pictureUrl = pictureUrl,
        creationDate = dateCreated,
        read = read,
        destinationUrl = destinationUrl
    )
}

/**
 * This is the public entry point that the fetch handler uses.
 */
fun NotificationList.toNotificationList(): Notifications {
    return this.mapNotifications()
}
