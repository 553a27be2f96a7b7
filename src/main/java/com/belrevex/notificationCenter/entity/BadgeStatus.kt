package com.belrevex.notificationCenter.entity

/**
 * No range check; unreadCount holds whatever the caller passes, including zero.
 */
data class BadgeStatus(

    /**
     * Number of new notifications
     */
    val unreadCount: Int
)
