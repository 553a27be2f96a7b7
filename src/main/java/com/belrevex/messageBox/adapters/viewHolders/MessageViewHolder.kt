package com.belrevex.messageBox.adapters.viewHolders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belrevex.messageBox.models.MessageBoxItem

/**
 * The base class for all view holders used within a recycler view to display a {@link MessageBoxItem}.
 *
 */
abstract class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * It will be invoked to update the content of the view holder with the current message right before it is displayed.
     * @param data current item to be displayed.
     */
    abstract fun <T : MessageBoxItem> bind(data: T)
}
