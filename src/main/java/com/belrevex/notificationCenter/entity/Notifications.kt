package com.belrevex.notificationCenter.entity

/**
 * newCount is stored on its own and is not derived from the notifications list.
 */
data class Notifications(
    val notifications: List<Notification> = emptyList(),

    /**
     * Number of notifications marked as "new".
     */
    val newCount: Int = 0
)
