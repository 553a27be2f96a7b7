package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.repository.NotificationRepository

/**
 * Use case to clear all saved notifications
 *
 * @param notificationRepository The repository to clear notifications from.
 *
 * @see [NotificationRepository] for more details
 *
 * @property clearNotifications(input) to delete all notifications
 */
internal class ClearNotificationsUseCase(
    private val notificationRepository: NotificationRepository = NotificationRepository.getInstanceLazy()
) {
    /**
     * The Unit input carries nothing. Every call clears the repository's notifications.
     */
    fun clearNotifications(input: Unit) {
        notificationRepository.clearNotifications()
    }
}
