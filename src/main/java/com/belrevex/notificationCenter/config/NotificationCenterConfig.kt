/*
 * Immutable notification center settings covering date placement, action support, welcome
 * notification display and whether deletion is allowed.
 */
package com.belrevex.notificationCenter.config

import com.belrevex.notificationCenter.entity.DateLocation

data class NotificationCenterConfig(
        val dateLocation: DateLocation,
        val supportActions: Boolean,
        val showWelcomeNotification: Boolean,
        val deletionEnabled: Boolean
)
