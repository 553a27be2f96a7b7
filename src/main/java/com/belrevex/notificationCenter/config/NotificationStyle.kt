package com.belrevex.notificationCenter.config

/**
 * Style and drawable resource ids of a notification row; NotificationStyleBuilder supplies
 * defaults. The date uses subtitleStyle.
 */
data class NotificationStyle(
        val layoutStyle: Int,
        val titleStyle: Int,
        val bodyStyle: Int,
        val subtitleStyle: Int,
        val unreadBadgeDrawable: Int,
        val placeholderDrawable: Int
)
