/*
 * Stores the given welcome-cell status unchanged in the WelcomeNotificationSource, which by
 * default comes from WelcomeNotificationPreferences.refresh() when the use case is built.
 */
package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.entity.NotificationStatus
import com.belrevex.notificationCenter.repository.WelcomeNotificationPreferences
import com.belrevex.notificationCenter.repository.WelcomeNotificationSource

/**
 *
 * Use case to store the state of the welcome cell.
 *
 */
class SaveWelcomeNotificationStateUseCase(
    private val welcomeNotificationSource: WelcomeNotificationSource =
        WelcomeNotificationPreferences.refresh()
) {
    fun execute(input: NotificationStatus) {
        welcomeNotificationSource.setState(input)
    }
}
