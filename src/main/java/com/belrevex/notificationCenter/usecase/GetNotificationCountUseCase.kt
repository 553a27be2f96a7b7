package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.config.NotificationCenterController

/**
 * Use case to get notification unread count
 *
 * @param notificationService The service used to get notification unread count.
 *
 * @see [NotificationCenterController] for more details
 *
 * @property getCount(input) to get notification unread count
 */
internal class GetNotificationCountUseCase(
    private val notificationService: NotificationCenterController = NotificationCenter.getInstance().provider.notificationService
) {
    /**
     * The controller's value is passed through as is.
     */
    fun getCount(input: Unit): Int = notificationService.getUnreadCount()
}
