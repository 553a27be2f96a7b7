/*
 * Base RecyclerView view holder for notification rows; subclasses take any NotificationModelItem
 * through one generic bind and decide how to show it.
 */
package com.belrevex.notificationCenter.adaptor.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belrevex.notificationCenter.entity.NotificationModelItem

abstract class BaseNotificationViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    abstract fun <T : NotificationModelItem> bind(data: T)
}
