/*
 * Sealed set of notification actions, so a when over NotificationAction can be exhaustive without
 * an else branch.
 */
package com.belrevex.notificationCenter.entity

sealed class NotificationAction {

    /**
     * Single-item delete and undo default to SWIPE, while the list variants default to LONG_PRESS.
     */
    data class DeleteNotification(val notification: Notification, val action: DeleteAction = DeleteAction.SWIPE) : NotificationAction()

    data class DeleteNotifications(val notifications: List<Notification>, val action: DeleteAction = DeleteAction.LONG_PRESS) : NotificationAction()

    data class UndoDeleteNotification(val notification: Notification, val action: DeleteAction = DeleteAction.SWIPE) : NotificationAction()

    data class UndoDeleteNotifications(val notifications: List<Notification>, val action: DeleteAction = DeleteAction.LONG_PRESS) : NotificationAction()

    data class OpenNotification(val notification: Notification) : NotificationAction()

    /**
     * Welcome variants carry no notification and have no DeleteAction default, so callers must
     * pass one.
     */
    data class DeleteWelcomeNotification(val action: DeleteAction) : NotificationAction()

    data class UndoDeleteWelcomeNotification(val action: DeleteAction) : NotificationAction()

    /**
     * Stateless singletons that need no data, matched by identity or with is.
     */
    object EmptyAction : NotificationAction()

    object DismissAction : NotificationAction()
}
