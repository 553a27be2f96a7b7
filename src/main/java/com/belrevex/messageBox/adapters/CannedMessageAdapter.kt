/*
 * Shows a list of canned messages in a RecyclerView, taking the list once from the
 * CannedMessageList passed to the constructor. Each row gets a new QuickReplyViewHolder built from
 * a fresh CannedMessageLayout, and binding passes that row's message to the holder.
 */
package com.belrevex.messageBox.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belrevex.messageBox.adapters.viewHolders.QuickReplyViewHolder
import com.belrevex.messageBox.layouts.CannedMessageLayout
import com.belrevex.messageBox.models.CannedMessage
import com.belrevex.messageBox.models.CannedMessageList

class CannedMessageAdapter(cannedMessageList: CannedMessageList): RecyclerView.Adapter<QuickReplyViewHolder>() {

    private val messages: List<CannedMessage> = cannedMessageList.messages

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickReplyViewHolder {
        // All rows use one view type, so viewType is ignored and every holder gets its own layout
        // instance.
        return QuickReplyViewHolder(CannedMessageLayout(), parent.context)
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onBindViewHolder(holder: QuickReplyViewHolder, position: Int) {
        holder.bind(messages[position])
    }
}
