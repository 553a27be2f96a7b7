/*
 * Splits a batch delete into one single-item delete per item and folds the replies back into one
 * result on the batch callback. All per-item callbacks share the same two local counters, so the
 * batch callback fires once, after the last reply, and reports success only when no item failed.
 */
package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.base.ResultCallback
import com.belrevex.notificationCenter.entity.DeleteNotificationDescriptor
import com.belrevex.notificationCenter.entity.DeleteNotificationsDescriptor

/**
 * Use case to delete a list of notification.
 *
 * @param deleteNotificationUseCase The use case to delete a single notification
 *
 * @see [DeleteNotificationUseCase] for more details
 *
 * @property deleteNotifications(input) to delete a list of notifications
 */
internal class DeleteNotificationsUseCase(
    private val deleteNotificationUseCase: DeleteNotificationUseCase = DeleteNotificationUseCase()
) {
    fun deleteNotifications(input: DeleteNotificationsDescriptor) {
        // Set by any failed item and never reset, so a single error turns the whole batch result
        // into an error.
        var hasError = false
        var responsesCount = 0
        for (item in input.items) {
            val deleteDescriptor =
                DeleteNotificationDescriptor(item, object : ResultCallback<Unit> {
                    override fun onSuccess(data: Unit) {
                        notifyIfDone()
                    }

                    override fun onError(error: Throwable) {
                        hasError = true
                        notifyIfDone()
                    }

                    private fun notifyIfDone() {
                        // Counts both outcomes. With 3 items and one failure, the third reply
                        // brings the count to 3 and sends onError. An empty item list never gets
                        // here, so its callback is never called.
                        responsesCount += 1
                        if (responsesCount == input.items.size) {
                            if (!hasError) {
                                input.callback.onSuccess(Unit)
                            } else {
                                input.callback.onError(
                                    Throwable("Can not remove some notifications")
                                )
                            }
                        }
                    }
                })
            deleteNotificationUseCase.deleteNotification(deleteDescriptor)
        }
    }
}
