/*
 * Shows a CannedMessageList in a row of the message list. The row's view is built from the given
 * layout when the holder is created, and each bind hands the list to the layout's recycler view.
 */
package com.belrevex.messageBox.adapters.viewHolders

import android.content.Context
import com.belrevex.messageBox.extensions.createView
import com.belrevex.messageBox.layouts.CannedMessageListLayout
import com.belrevex.messageBox.models.CannedMessageList
import com.belrevex.messageBox.models.MessageBoxItem

internal class CannedMessagesViewHolder(
    private val layout: CannedMessageListLayout,
    context: Context
) : MessageViewHolder(
    layout.createView(context)
) {

    override fun <T : MessageBoxItem> bind(data: T) {
        // Any other item type throws IllegalArgumentException, so the adapter must send only
        // CannedMessageList items to this holder.
        when (data) {
            is CannedMessageList -> setCannedMessages(data)
            else -> throw IllegalArgumentException("$data was not a CannedMessageList! Only a CannedMessageList can be displayed with the CannedMessagesViewHolder!")
        }
    }

    private fun setCannedMessages(messages: CannedMessageList) {
        layout.recyclerView.setCannedMessageList(messages)
    }
}
