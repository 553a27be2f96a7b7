/*
 * Shows a list of notification items in a RecyclerView, choosing one of three view holders by the
 * item's subtype and handing each holder its item to bind. getItemViewType maps NotificationModel,
 * WelcomeNotificationModel and EmptyModel to the codes 0, 1 and 2, and onCreateViewHolder turns
 * those codes back into holders. Both notification holders get the selection listener; the loading
 * holder does not. List diffing is left to NotificationDiffCallback.
 */
package com.belrevex.notificationCenter.adaptor

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.belrevex.notificationCenter.adaptor.diff.NotificationDiffCallback
import com.belrevex.notificationCenter.adaptor.viewholder.BaseNotificationViewHolder
import com.belrevex.notificationCenter.adaptor.viewholder.NotificationViewHolder
import com.belrevex.notificationCenter.adaptor.viewholder.ProgressViewHolder
import com.belrevex.notificationCenter.adaptor.viewholder.WelcomeNotificationViewHolder
import com.belrevex.notificationCenter.entity.EmptyModel
import com.belrevex.notificationCenter.entity.NotificationModel
import com.belrevex.notificationCenter.entity.NotificationModelItem
import com.belrevex.notificationCenter.entity.WelcomeNotificationModel
import com.belrevex.notificationCenter.fragment.WelcomeNotificationView
import com.belrevex.notificationCenter.welcome.LoadingView
import com.belrevex.notificationCenter.welcome.NotificationItemView

class NotificationAdapter(private val selectNotificationListener: WelcomeNotificationView) : ListAdapter<NotificationModelItem, BaseNotificationViewHolder>(NotificationDiffCallback()) {

    override fun getItemViewType(position: Int): Int {
        // Any other subtype falls back to RecyclerView's default type, which is 0, so it is built
        // as a NotificationViewHolder.
        return when(getItem(position)) {
            is NotificationModel -> 0
            is WelcomeNotificationModel -> 1
            is EmptyModel -> 2
            else -> super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseNotificationViewHolder {
        // These codes must stay in step with getItemViewType; any code not listed throws.
        return when(viewType) {
            0 -> NotificationViewHolder(NotificationItemView(parent.context), selectNotificationListener)
            1 -> WelcomeNotificationViewHolder(NotificationItemView(parent.context), selectNotificationListener)
            2 -> ProgressViewHolder(LoadingView(parent.context))
            else -> throw IllegalArgumentException("Illegal view type $viewType!")
        }
    }

    override fun onBindViewHolder(holder: BaseNotificationViewHolder, position: Int) {
        val item = getItem(position)

        // The holder does all the rendering itself; the adapter only routes the item to it.
        holder.bind(item)
    }

    /**
     * Overridden only to make getItem public, so code outside the adapter can read the item at a
     * position.
     */
    public override fun getItem(position: Int): NotificationModelItem = super.getItem(position)
}
