package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.config.NotificationCenterConfig

/**
 * Use case to read the secondary setting from the configuration.
 *
 */
class GetSecondarySettingUseCase(
        private val config: NotificationCenterConfig = NotificationCenter.getInstance()
                .provider
                .config
) {
    /**
     * Returns showWelcomeNotification from the config unchanged.
     */
    fun execute(input: Unit): Boolean {
        return config.showWelcomeNotification
    }
}
