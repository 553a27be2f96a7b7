package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.config.NotificationProvider
import com.belrevex.notificationCenter.entity.ContextAwareEntity
import com.belrevex.notificationCenter.entity.Notification

/**
 * Use case to get notification actions
 *
 * @param actionsService The service used to get notification actions.
 *
 * @see [NotificationProvider] for more details
 *
 * @property getActions(input) to get possible notification actions
 */
internal class GetNotificationActionsUseCase(
    private val actionsService: NotificationProvider = NotificationCenter.getInstance().provider.actionsService
) {
    /**
     * Returns exactly what the configured provider gives, with no filtering. The provider is
     * looked up once, when this use case is constructed.
     */
    fun getActions(input: Notification): List<ContextAwareEntity> =
        actionsService.provide(input)
}
