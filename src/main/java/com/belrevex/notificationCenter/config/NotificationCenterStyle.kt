/*
 * Groups the three style parts of the notification center, which are the item style, the list
 * style and the welcome notification style.
 */
package com.belrevex.notificationCenter.config

data class NotificationCenterStyle(
        val notificationStyle: NotificationStyle,
        val notificationsRecyclerViewStyle: NotificationCenterRecyclerViewStyle,
        val welcomeNotificationStyle: NotificationCenterWelcomeNotificationStyle
)
