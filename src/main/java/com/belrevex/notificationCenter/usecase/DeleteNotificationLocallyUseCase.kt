package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.entity.ListItem
import com.belrevex.notificationCenter.entity.Notification
import com.belrevex.notificationCenter.entity.NotificationStatus
import com.belrevex.notificationCenter.repository.NotificationRepository

/**
 * Use case to delete a notification locally
 *
 * @param notificationRepository The repository used to retrieve and save notifications.
 * @param saveWelcomeNotificationStateUseCase The use case to handle the locally removed notification state.
 *
 * @see [NotificationRepository] for more details
 * @see [SaveWelcomeNotificationStateUseCase] for more details
 *
 * @property deleteNotification use case to delete a notification
 */
internal class DeleteNotificationLocallyUseCase(
    private val notificationRepository: NotificationRepository = NotificationRepository.getInstanceLazy(),
    private val saveWelcomeNotificationStateUseCase: SaveWelcomeNotificationStateUseCase = SaveWelcomeNotificationStateUseCase()
) {

    /**
     * A welcome item is not removed. Its saved state is replaced by DeletedLocally. Other ListItem
     * types are ignored.
     */
    fun deleteNotification(input: ListItem) {
        if (input is NotificationStatus) {
            saveWelcomeNotificationState(input)
        } else if (input is Notification) {
            notificationRepository.removeNotification(input)
        }
    }

    /**
     * Each handled state becomes DeletedLocally and carries over its own creation date
     * (dateCreated), so the date survives local deletion. Any other
     * state, such as Deleted, leaves the saved state unchanged.
     */
    private fun saveWelcomeNotificationState(notificationState: NotificationStatus) {
        when (notificationState) {
            is NotificationStatus.Initialized -> {
                saveWelcomeNotificationStateUseCase.execute(
                    NotificationStatus.DeletedLocally(
                        notificationState.dateCreated
                    )
                )
            }
            is NotificationStatus.Saw -> {
                saveWelcomeNotificationStateUseCase.execute(
                    NotificationStatus.DeletedLocally(
                        notificationState.dateCreated
                    )
                )
            }
            is NotificationStatus.Read -> {
                saveWelcomeNotificationStateUseCase.execute(
                    NotificationStatus.DeletedLocally(
                        notificationState.dateCreated
                    )
                )
            }
            else -> {}
        }
    }
}
