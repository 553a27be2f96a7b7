package com.ebay.app.notificationCenter.config

/**
 * Whether the app offers the notification centre.
 */
open class NotificationCenterConfig {

    open val isNotificationCenterEnabled: Boolean = true

    companion object {
        private val instance = NotificationCenterConfig()

        @JvmStatic
        fun getInstance(): NotificationCenterConfig = instance
    }
}
