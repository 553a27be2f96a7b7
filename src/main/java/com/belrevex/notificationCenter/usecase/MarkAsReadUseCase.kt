package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.config.NotificationCenterController
import com.belrevex.notificationCenter.entity.MarkAsReadDescriptor
import com.belrevex.notificationCenter.repository.NotificationRepository

/**
 * This use case is used to mark notification as read and pass the action to the notification service.
 *
 */
class MarkAsReadUseCase(
    private val notificationRepository: NotificationRepository =
        NotificationRepository.getInstanceLazy(),
    private val notificationService: NotificationCenterController =
        NotificationCenter.getInstance().provider.notificationService
) {
    /**
     * The repository is updated first, so the item shows as read before the service replies.
     */
    fun execute(input: MarkAsReadDescriptor) {
        // Mark as read in the repository
        notificationRepository.markAsRead(input.notification)

        // Success or error from the service reaches only input.callback; the local change is left
        // as is.
        notificationService.markAsRead(input.notification, input.callback)
    }
}
