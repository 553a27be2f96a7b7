package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.entity.ListItem
import com.belrevex.notificationCenter.entity.Notification
import com.belrevex.notificationCenter.entity.NotificationStatus
import com.belrevex.notificationCenter.repository.NotificationRepository

/**
 * Use case to add a list of notifications
 *
 * @param notificationRepository The repository used to save a notification.
 * @param saveWelcomeNotificationStateUseCase The use case to handle welcome notification state.
 *
 * @see [NotificationRepository] for more details
 * @see [SaveWelcomeNotificationStateUseCase] for more details
 *
 * @property addNotifications(input) to add a list of notifications
 */
internal class AddNotificationsUseCase(
    private val notificationRepository: NotificationRepository = NotificationRepository.getInstanceLazy(),
    private val saveWelcomeNotificationStateUseCase: SaveWelcomeNotificationStateUseCase = SaveWelcomeNotificationStateUseCase()
) {
    fun addNotifications(input: List<ListItem>) {
        // Only the first welcome state in the list is saved. Any further welcome states are
        // dropped.
        input.filterIsInstance<NotificationStatus>().firstOrNull()?.let { notification ->
            saveWelcomeNotificationStateUseCase.execute(notification)
        }
        // The repository is called even when this list is empty, for example when the input held
        // only a welcome state.
        val notificationsCasted = input.filterIsInstance<Notification>()
        notificationRepository.addNotifications(notificationsCasted)
    }
}
