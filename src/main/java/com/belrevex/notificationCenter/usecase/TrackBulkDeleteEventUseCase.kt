/*
 * Reports undo events for a bulk delete. The list is split by type, and each non-empty group sends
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
class TrackBulkDeleteEventUseCase(
        private val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase =
                TrackAnalyticsEventUseCase()
) {
    fun execute(input: List<ListItem>) {
        // Items that are neither NotificationStatus nor Notification land in neither list, so they
        // send nothing.
        val welcomeNotifications = input.filterIsInstance<NotificationStatus>()
        val actualNotifications = input.filterIsInstance<Notification>()

        // Any number of welcome items gives one UndoDeleteWelcomeNotification tagged LONG_PRESS.
        // For example, two welcome items and three notifications give two events.
        if (welcomeNotifications.isNotEmpty()) {
            trackAnalyticsEventUseCase.execute(
                    NotificationAction.UndoDeleteWelcomeNotification(DeleteAction.LONG_PRESS)
            )
        }
        if (actualNotifications.isNotEmpty()) {
            trackAnalyticsEventUseCase.execute(
                    NotificationAction.UndoDeleteNotifications(actualNotifications)
            )
        }
    }
}
