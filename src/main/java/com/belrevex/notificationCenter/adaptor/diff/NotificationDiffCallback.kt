/*
 * Tells DiffUtil which entries in two submitted lists are the same item and whether they changed.
 * Notifications are matched by their notification id. The welcome entry and the empty entry are
 * each treated as a single slot, so any two of the same kind count as the same item.
 */
package com.belrevex.notificationCenter.adaptor.diff

import androidx.recyclerview.widget.DiffUtil
import com.belrevex.notificationCenter.entity.EmptyModel
import com.belrevex.notificationCenter.entity.NotificationModel
import com.belrevex.notificationCenter.entity.NotificationModelItem
import com.belrevex.notificationCenter.entity.WelcomeNotificationModel

class NotificationDiffCallback : DiffUtil.ItemCallback<NotificationModelItem>() {

    override fun areItemsTheSame(oldItem: NotificationModelItem, newItem: NotificationModelItem): Boolean {
        val areTheSame: Boolean
        if (oldItem is NotificationModel && newItem is NotificationModel) {
            areTheSame = oldItem.notification.id == newItem.notification.id
        } else if (oldItem is WelcomeNotificationModel && newItem is WelcomeNotificationModel) {
            areTheSame = true
        } else if (oldItem is EmptyModel && newItem is EmptyModel) {
            areTheSame = true
        } else {
            // When the two items are of different kinds, this falls back to equals, which for
            // distinct model classes is normally false.
            areTheSame = oldItem == newItem
        }

        return areTheSame
    }

    override fun areContentsTheSame(oldItem: NotificationModelItem, newItem: NotificationModelItem): Boolean {
        // Any difference seen by the models' equals makes the adapter bind the row again.
        return oldItem == newItem
    }
}
