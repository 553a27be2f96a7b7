package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.config.NotificationCenterController
import com.belrevex.notificationCenter.entity.MarkAllAsNotNewDescriptor
import com.belrevex.notificationCenter.repository.NotificationRepository

/**
 * Use case responsible for mark all notifications as not new.
 *
 */
class MarkAllAsNotNewUseCase(
    private val notificationService: NotificationCenterController =
        NotificationCenter.getInstance().provider.notificationService,
    private val notificationRepository: NotificationRepository =
        NotificationRepository.getInstanceLazy()
) {
    /**
     * The local count drops to 0 at once, without waiting for the service; the service result goes
     * only to input.callback.
     */
    fun execute(input: MarkAllAsNotNewDescriptor) {
        // Reset the unread counter in the repository
        notificationRepository.unreadCount = 0

        // Reset it through the notification service as well
        notificationService.markAllAsNotNew(input.lastNotificationId, input.callback)
    }
}
