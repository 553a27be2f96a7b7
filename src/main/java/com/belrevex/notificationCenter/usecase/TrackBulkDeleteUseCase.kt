/*
 * Reports analytics for a bulk delete. The items are split by type, and each non-empty group sends
 * one event through TrackAnalyticsEventUseCase, with the welcome event first.
 */
package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.entity.DeleteAction
import com.belrevex.notificationCenter.entity.ListItem
import com.belrevex.notificationCenter.entity.NotificationAction
import com.belrevex.notificationCenter.entity.Notification
import com.belrevex.notificationCenter.entity.NotificationStatus

/**
 * Use case responsible for deciding which analytical event to trigger base on notification type
 *
 *
 */
class TrackBulkDeleteUseCase(
        private val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase =
                TrackAnalyticsEventUseCase()
) {
    fun execute(input: List<ListItem>) {
        // Other ListItem types are dropped, so an empty or unrelated list sends no event.
        val welcomeNotifications = input.filterIsInstance<NotificationStatus>()
        val actualNotifications = input.filterIsInstance<Notification>()

        if (welcomeNotifications.isNotEmpty()) {
            trackAnalyticsEventUseCase.execute(
                    NotificationAction.DeleteWelcomeNotification(DeleteAction.LONG_PRESS)
            )
        }
        // All deleted notifications go into a single DeleteNotifications event rather than one
        // event per item. For example, three notifications and one welcome item give two events.
        if (actualNotifications.isNotEmpty()) {
            trackAnalyticsEventUseCase.execute(
                    NotificationAction.DeleteNotifications(actualNotifications)
            )
        }
    }
}
