/*
 * Reports the undo of a single delete through TrackAnalyticsEventUseCase. A welcome item sends
 * UndoDeleteWelcomeNotification tagged SWIPE, and a notification sends UndoDeleteNotification
 * carrying that item.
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
class TrackDeleteEventUseCase(
        private val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase =
                TrackAnalyticsEventUseCase()
) {
    fun execute(input: ListItem) {
        // This when has no else branch, so any other ListItem subtype sends no event and raises no
        // error.
        when (input) {
            is NotificationStatus -> trackAnalyticsEventUseCase.execute(
                    NotificationAction.UndoDeleteWelcomeNotification(DeleteAction.SWIPE)
            )
            is Notification -> trackAnalyticsEventUseCase.execute(
                    NotificationAction.UndoDeleteNotification(input)
            )
        }
    }
}
