/*
 * Returns the welcome notification's status as LiveData straight from the
 * WelcomeNotificationSource, so callers observe it rather than read it once. The source defaults
 * to WelcomeNotificationPreferences.refresh().
 */
package com.belrevex.notificationCenter.usecase

import androidx.lifecycle.LiveData
import com.belrevex.notificationCenter.entity.NotificationStatus
import com.belrevex.notificationCenter.repository.WelcomeNotificationPreferences
import com.belrevex.notificationCenter.repository.WelcomeNotificationSource

/**
 * Use case to query the state of welcome notification.
 *
 */
class WelcomeNotificationQueryUseCase(
    private val welcomeNotificationSource: WelcomeNotificationSource =
        WelcomeNotificationPreferences.refresh()
) {
    fun execute(input: Unit): LiveData<NotificationStatus> {
        return welcomeNotificationSource.getState()
    }
}
