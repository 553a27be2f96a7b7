package com.belrevex.notificationCenter.entity

/**
 * Welcome notification item with its state and selection
 */
data class WelcomeNotificationModel(
    val state: NotificationStatus,
    val selected: Boolean
) : NotificationModelItem
