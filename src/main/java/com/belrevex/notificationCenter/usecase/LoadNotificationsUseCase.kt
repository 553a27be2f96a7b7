/*
 * Loads a page of notifications through the notification service, merges it into the shared
 * NotificationRepository and only then passes it to the caller's callback. The descriptor decides
 * the extra step. A limit of 0 sets the unread count from the page. A non-zero limit with no last
 * id marks everything as not new. Any other page is only merged.
 */
package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.base.ResultCallback
import com.belrevex.notificationCenter.base.ResultCallbackAdapter
import com.belrevex.notificationCenter.config.NotificationCenterController
import com.belrevex.notificationCenter.entity.LoadNotificationsDescriptor
import com.belrevex.notificationCenter.entity.MarkAllAsNotNewDescriptor
import com.belrevex.notificationCenter.entity.Notifications
import com.belrevex.notificationCenter.repository.NotificationRepository

/**
 * Load notifications use case.
 *
 */
class LoadNotificationsUseCase(
    private val notificationService: NotificationCenterController =
        NotificationCenter.getInstance().provider.notificationService,
    private val notificationRepository: NotificationRepository =
        NotificationRepository.getInstanceLazy(),
    private val markAllAsNotNewUseCase: MarkAllAsNotNewUseCase =
        MarkAllAsNotNewUseCase()
) {
    fun execute(input: LoadNotificationsDescriptor) {
        notificationService.loadPage(input.lastNotificationId, input.limit, createCallback(input))
    }

    private fun createCallback(
        descriptor: LoadNotificationsDescriptor
    ): ResultCallback<Notifications> {
        return object : ResultCallback<Notifications> {
            override fun onSuccess(data: Notifications) {
                // For example, limit 0 with a null id makes freshLoad true and preReadAll false,
                // so only the unread count is set.
                val freshLoad: Boolean = descriptor.limit == 0
                val preReadAll: Boolean = descriptor.lastNotificationId == null && !freshLoad

                // The merge runs first on every path and gets the same preReadAll flag that picks
                // the branch below.
                notificationRepository.mergeNotifications(data.notifications, preReadAll)

                if (freshLoad) {
                    // Update unread count with the loaded value
                    notificationRepository.unreadCount = data.newCount
                } else if (preReadAll) {
                    // The page's first item gives the last id to mark, so an empty page marks
                    // nothing.
                    val toMark = data.notifications.firstOrNull()
                    toMark?.let {
                        // The ResultCallbackAdapter drops the outcome of this call, and
                        // MarkAllAsNotNewUseCase also sets the repository's unread count to 0.
                        markAllAsNotNewUseCase.execute(
                            MarkAllAsNotNewDescriptor(
                                lastNotificationId = it.id,
                                callback = ResultCallbackAdapter()
                            )
                        )
                    }
                }

                // Runs after the repository is updated, without waiting for the mark request.
                descriptor.callback.onSuccess(data)
            }

            override fun onError(error: Throwable) {
                // Errors pass straight to the caller and leave the repository untouched.
                descriptor.callback.onError(error)
            }
        }
    }
}
