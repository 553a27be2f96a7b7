/*
 * Builds the welcome notification style, with a placeholder logo drawable and a preview that stays
 * 0 until it is set.
 */
package com.belrevex.notificationCenter.config

import com.belrevex.notificationCenter.R

class WelcomeNotificationStyleBuilder {
    var preview = 0

    var logo: Int = R.drawable.ic_notification_center_placeholder

    /**
     * Passes logo before preview, matching the parameter order of the data class.
     */
    fun build(): NotificationCenterWelcomeNotificationStyle = NotificationCenterWelcomeNotificationStyle(logo, preview)
}
