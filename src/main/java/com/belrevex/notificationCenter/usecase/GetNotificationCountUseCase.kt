package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.config.NotificationCenterController

/**
 * Use case to get the notification page size
 *
 * @param notificationService The service used to get the notification page size.
 *
 * @see [NotificationCenterController] for more details
 *
 * @property getCount(input) to get the notification page size
 */
internal class GetNotificationCountUseCase(
    private val notificationService: NotificationCenterController = NotificationCenter.getInstance().provider.notificationService
) {
    /**
     * The controller's value is passed through as is.
     */
    fun getCount(input: Unit): Int = notificationService.getPageSize()
}
