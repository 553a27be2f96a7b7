package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.entity.ListItem
import com.belrevex.notificationCenter.entity.Notification
import com.belrevex.notificationCenter.entity.NotificationStatus
import com.belrevex.notificationCenter.repository.NotificationRepository

/**
 * Use case to add a notification
 *
 * @param notificationRepository The repository used to save a notification.
 * @param saveWelcomeNotificationStateUseCase The use case to handle welcome notification state.
 *
 * @see [NotificationRepository] for more details
 * @see [SaveWelcomeNotificationStateUseCase] for more details
 *
 * @property addNotification(input) to add a notification
 */
internal class AddNotificationUseCase(
    private val notificationRepository: NotificationRepository = NotificationRepository.getInstanceLazy(),
    private val saveWelcomeNotificationStateUseCase: SaveWelcomeNotificationStateUseCase = SaveWelcomeNotificationStateUseCase()
) {
    /**
     * Dispatches by type: a welcome state goes to the welcome-state use case, and a Notification
     * goes to the repository. Any other ListItem is ignored.
     */
    fun addNotification(input: ListItem) {
        if (input is NotificationStatus) {
            saveWelcomeNotificationStateUseCase.execute(input)
        } else if (input is Notification) {
            notificationRepository.addNotification(input)
        }
    }
}
