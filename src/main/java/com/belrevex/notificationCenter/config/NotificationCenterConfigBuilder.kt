/*
 * Mutable builder that starts with actions off, date at END and the welcome notification and
 * deletion on; build copies the current values into a NotificationCenterConfig.
 */
package com.belrevex.notificationCenter.config

import com.belrevex.notificationCenter.entity.DateLocation

class NotificationCenterConfigBuilder {
    var supportActions: Boolean = false

    var dateLocation: DateLocation = DateLocation.END

    var showWelcomeNotification: Boolean = true

    var deletionEnabled: Boolean = true

    fun build() : NotificationCenterConfig = NotificationCenterConfig(dateLocation, supportActions, showWelcomeNotification, deletionEnabled)
}
