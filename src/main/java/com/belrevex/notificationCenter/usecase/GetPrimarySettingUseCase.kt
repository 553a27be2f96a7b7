package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.config.NotificationCenterConfig

/**
 * Use case to read the primary setting from the configuration.
 *
 */
class GetPrimarySettingUseCase(
        private val config: NotificationCenterConfig = NotificationCenter.getInstance()
                .provider
                .config
) {
    /**
     * Returns deletionEnabled from the config unchanged.
     */
    fun execute(input: Unit): Boolean {
        return config.deletionEnabled
    }
}
