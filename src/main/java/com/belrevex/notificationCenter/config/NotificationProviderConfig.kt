/*
 * Wraps a notification-to-entities function in a NotificationProvider, and each provide call runs
 * that function.
 */
package com.belrevex.notificationCenter.config

import com.belrevex.notificationCenter.entity.ContextAwareEntity
import com.belrevex.notificationCenter.entity.Notification

class NotificationProviderConfig internal constructor() {
    /**
     * The setter is private, so only this class can replace the function; until then, provide
     * returns an empty list for every notification.
     */
    internal var provider: (Notification) -> List<ContextAwareEntity> = { emptyList() }
        private set

    fun toProvider(): NotificationProvider {
        return object : NotificationProvider {
            override fun provide(notification: Notification): List<ContextAwareEntity> {
                return provider(notification)
            }
        }
    }
}
