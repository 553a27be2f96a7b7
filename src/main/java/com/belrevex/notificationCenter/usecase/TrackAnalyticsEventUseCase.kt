package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.config.NotificationEventListener
import com.belrevex.notificationCenter.entity.NotificationAction

/**
 * Responsible for handling of analytical events using the provided implementation of
 * [NotificationEventListener].
 *
 */
class TrackAnalyticsEventUseCase(
        private val analyticsReceiver: NotificationEventListener =
                NotificationCenter.getInstance().provider.analyticsReceiver
) {
    /**
     * The Track use cases route their events here; each one is forwarded unchanged to the
     * configured listener.
     */
    fun execute(input: NotificationAction) {
        analyticsReceiver.handle(input)
    }
}
