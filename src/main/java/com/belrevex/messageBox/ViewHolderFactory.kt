/*
 * Lets callers supply view holders for message items. getItemViewType maps an item to an int type,
 * and createViewHolder builds a holder for that type. Both may return null.
 */
package com.belrevex.messageBox

import android.view.LayoutInflater
import android.view.ViewGroup
import com.belrevex.messageBox.adapters.viewHolders.MessageViewHolder
import com.belrevex.messageBox.models.MessageBoxItem

interface ViewHolderFactory {
    fun createViewHolder(inflater: LayoutInflater, container: ViewGroup, viewType: Int): MessageViewHolder?

    fun getItemViewType(item: MessageBoxItem): Int?
}
