package com.belrevex.notificationCenter.usecase

import com.belrevex.notificationCenter.entity.ListItem

/**
 * Use case to delete a list of notifications locally
 *
 * @param deleteNotificationLocallyUseCase Use case to delete a single notification locally
 *
 * @see [DeleteNotificationLocallyUseCase] for more details
 *
 * @property deleteNotificationsLocally(input) to delete a list of notifications locally
 */
internal class DeleteNotificationsLocallyUseCase(
    private val deleteNotificationLocallyUseCase: DeleteNotificationLocallyUseCase = DeleteNotificationLocallyUseCase()
) {
    /**
     * Items are processed in list order, each following DeleteNotificationLocallyUseCase's rules.
     * An empty list does nothing.
     */
    fun deleteNotificationsLocally(input: List<ListItem>) {
        for (it in input) {
            deleteNotificationLocallyUseCase.deleteNotification(it)
        }
    }
}
