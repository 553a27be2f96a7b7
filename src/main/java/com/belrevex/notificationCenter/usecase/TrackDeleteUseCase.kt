/*
 * Reports a single delete through TrackAnalyticsEventUseCase. A welcome item sends
 * DeleteWelcomeNotification tagged SWIPE, and a notification sends DeleteNotification carrying
 * that item.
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
class TrackDeleteUseCase(
        private val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase =
                TrackAnalyticsEventUseCase()
) {
    fun execute(input: ListItem) {
        // Other ListItem subtypes match no branch, so they send no event.
        when (input) {
            is NotificationStatus -> trackAnalyticsEventUseCase.execute(
                    NotificationAction.DeleteWelcomeNotification(DeleteAction.SWIPE)
            )
            is Notification -> trackAnalyticsEventUseCase.execute(
                    NotificationAction.DeleteNotification(input)
            )
        }
    }
}
