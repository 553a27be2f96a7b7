/*
 * Holds the welcome notification's logo and preview as Int resource values.
 */
package com.belrevex.notificationCenter.config

data class NotificationCenterWelcomeNotificationStyle(
    val logo: Int,
    val preview: Int
)
