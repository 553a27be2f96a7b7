package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.base.ResultCallback
import com.belrevex.notificationCenter.config.NotificationCenterController
import com.belrevex.notificationCenter.entity.DeleteNotificationDescriptor
import com.belrevex.notificationCenter.entity.Notification
import com.belrevex.notificationCenter.entity.NotificationStatus

/**
 * Use case to delete a notification
 *
 * @param notificationService The service used to delete notification on the backend side.
 * @param addNotificationUseCase The use case responsible of adding a notification back to the user device.
 * @param saveWelcomeNotificationStateUseCase The use case to handle the welcome notification state.
 *
 * @see [NotificationCenterController] for more details
 * @see [AddNotificationUseCase] for more details
 * @see [SaveWelcomeNotificationStateUseCase] for more details
 *
 * @property deleteNotification(input) request to delete a notification
 */
internal class DeleteNotificationUseCase(
    private val notificationService: NotificationCenterController = NotificationCenter.getInstance().provider.notificationService,
    private val addNotificationUseCase: AddNotificationUseCase = AddNotificationUseCase(),
    private val saveWelcomeNotificationStateUseCase: SaveWelcomeNotificationStateUseCase = SaveWelcomeNotificationStateUseCase()
) {
    /**
     * A welcome item is never sent to the controller. It is marked Deleted locally, and the
     * callback succeeds synchronously. An item of any other type gets no callback.
     */
    fun deleteNotification(input: DeleteNotificationDescriptor) {
        val item = input.item
        if (item is NotificationStatus) {
            saveWelcomeNotificationStateUseCase.execute(NotificationStatus.Deleted)
            input.callback.onSuccess(Unit)
        } else if (item is Notification) {
            notificationService.deleteNotification(
                item,
                createDeleteCallback(input)
            )
        }
    }

    private fun createDeleteCallback(notificationDeletionDescriptor: DeleteNotificationDescriptor): ResultCallback<Unit> {
        return object : ResultCallback<Unit> {
            override fun onSuccess(data: Unit) {
                notificationDeletionDescriptor.callback.onSuccess(data)
            }

            /**
             * The caller is told about the failure first. The item is then added back, so a failed
             * backend delete does not leave it missing locally.
             */
            override fun onError(error: Throwable) {
                notificationDeletionDescriptor.callback.onError(error)
                addNotificationUseCase.addNotification(notificationDeletionDescriptor.item)
            }
        }
    }
}
