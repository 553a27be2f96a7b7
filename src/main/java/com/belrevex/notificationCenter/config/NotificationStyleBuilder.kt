/*
 * Collects style and drawable resource ids for a notification item, defaulting to the library's
 * own resources, and turns them into a NotificationStyle.
 */
package com.belrevex.notificationCenter.config

import com.belrevex.notificationCenter.R

class NotificationStyleBuilder {
    var layoutStyle: Int = R.style.notification_center_layout

    var titleStyle: Int = R.style.notification_center_title

    var bodyStyle: Int = R.style.notification_center_body

    /**
     * Defaults to the body style, so the subtitle looks like the body unless this is changed.
     */
    var subtitleStyle: Int = R.style.notification_center_body

    var unreadBadgeDrawable: Int = R.drawable.notification_center_unread_badge

    var placeholderDrawable: Int = R.drawable.ic_notification_center_placeholder

    /**
     * The arguments are positional, so their order must match the parameters of NotificationStyle.
     */
    fun build() : NotificationStyle = NotificationStyle(layoutStyle, titleStyle, bodyStyle, subtitleStyle, unreadBadgeDrawable, placeholderDrawable)

}
