/*
 * Row for one quick-reply option: bind shows the canned text, and a click sends that text as a new
 * message through MessageCreator.
 */
package com.belrevex.messageBox.adapters.viewHolders

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.belrevex.messageBox.extensions.createView
import com.belrevex.messageBox.layouts.CannedMessageLayout
import com.belrevex.messageBox.models.CannedMessage
import com.belrevex.messageBox.repositories.MessageCreator

class QuickReplyViewHolder(
    private val layout: CannedMessageLayout,
    context: Context,
    private val messageCreator: MessageCreator = MessageCreator.getInstance()
) : RecyclerView.ViewHolder(layout.createView(context)) {

    fun bind(message: CannedMessage) {
        // The listener is replaced on every bind, so a recycled row sends the text it currently
        // shows.
        layout.container.setOnClickListener {
            messageCreator.sendTextMessage(message.text)
        }

        layout.message.text = message.text

    }


}
