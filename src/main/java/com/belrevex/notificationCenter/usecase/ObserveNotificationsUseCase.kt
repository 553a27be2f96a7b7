package com.belrevex.notificationCenter.usecase

import androidx.lifecycle.LiveData
import com.belrevex.notificationCenter.entity.Notification
import com.belrevex.notificationCenter.repository.NotificationRepository

/**
 * Use case to observe notifications
 *
 * @param notificationRepository The repository used retrieve notifications from.
 *
 * @see [NotificationRepository] for more details
 *
 * @property observeNotifications(input) to get all saved notifications
 */
internal class ObserveNotificationsUseCase(
    private val notificationRepository: NotificationRepository = NotificationRepository.getInstanceLazy()
) {
    /**
     * Returns the repository's LiveData itself, so observers see later changes. The Unit input is
     * ignored.
     */
    fun observeNotifications(input: Unit): LiveData<List<Notification>> =
        notificationRepository.notifications
}
