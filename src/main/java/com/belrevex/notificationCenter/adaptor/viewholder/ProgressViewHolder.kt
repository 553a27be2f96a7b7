/*
 * Holds a list row that shows no bound data; bind only forwards the item to a lazily created view
 * model, which rejects anything but EmptyModel.
 */
package com.belrevex.notificationCenter.adaptor.viewholder

import android.view.View
import com.belrevex.notificationCenter.entity.NotificationModelItem

class ProgressViewHolder(itemView: View) : BaseNotificationViewHolder(itemView) {

    private val viewModel by lazy { ProgressViewHolderViewModel() }

    override fun <T : NotificationModelItem> bind(data: T) {
        viewModel.bind(data)
    }
}
