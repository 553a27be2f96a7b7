package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.repository.WelcomeNotificationPreferences
import com.belrevex.notificationCenter.repository.WelcomeNotificationSource

/**
 * This use case is used to dismiss the welcome notification.
 *
 */
class DismissWelcomeNotificationUseCase(
    private val welcomeNotificationSource: WelcomeNotificationSource =
        WelcomeNotificationPreferences.refresh()
) {
    /**
     * Takes no input; dismissal is delegated entirely to the source's refresh().
     */
    fun execute(input: Unit) {
        welcomeNotificationSource.refresh()
    }
}
