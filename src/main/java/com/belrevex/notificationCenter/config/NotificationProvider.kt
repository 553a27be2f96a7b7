/*
 * Maps one Notification to a list of ContextAwareEntity values.
 */
package com.belrevex.notificationCenter.config

import com.belrevex.notificationCenter.entity.ContextAwareEntity
import com.belrevex.notificationCenter.entity.Notification

interface NotificationProvider {
    fun provide(notification: Notification) : List<ContextAwareEntity>
}
