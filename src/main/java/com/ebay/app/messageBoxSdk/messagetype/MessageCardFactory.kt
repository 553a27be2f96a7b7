/*
 * Maps message box items to view types and back to view holders. Each view type is the ordinal of
 * the item's message type, and createViewHolder turns that ordinal back into the enum to choose a
 * card layout and holder.
 */
package com.ebay.app.messageBoxSdk.messagetype

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ebay.app.R
import com.ebay.app.messageBox.models.MBMessageInterface
import com.ebay.app.messageBoxSdk.viewHolders.NudgeViewHolder
import com.ebay.app.messageBoxSdk.viewHolders.PaymentViewHolder
import com.ebay.app.messageBoxSdk.viewHolders.InviteViewHolder
import com.belrevex.messageBox.ViewHolderFactory
import com.belrevex.messageBox.adapters.viewHolders.MessageViewHolder
import com.belrevex.messageBox.models.MessageBoxItem

class MessageCardFactory() : ViewHolderFactory {

    /**
     * Items that are not MBMessageInterface, or that have a null message type, give a null view
     * type.
     */
    override fun getItemViewType(data: MessageBoxItem): Int? {
        return (data as? MBMessageInterface)?.messageType?.ordinal
    }

    override fun createViewHolder(layoutInflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int): MessageViewHolder? {
        // Only the three types below get a holder, and any other message type yields null.
        val viewHolder: MessageViewHolder? =
            when (MBMessageInterface.MBMessageType.values()[viewType]) {
                MBMessageInterface.MBMessageType.PROFILE_NUDGE -> {
                    val view = layoutInflater.inflate(R.layout.profile_nudge_card, parent, false)
                    NudgeViewHolder(view)
                }
                MBMessageInterface.MBMessageType.PAYMENT_REQUEST -> {
                    val view = layoutInflater.inflate(R.layout.payment_card, parent, false)
                    PaymentViewHolder(view)
                }
                // Invite cards reuse the payment card layout but bind through their own holder.
                MBMessageInterface.MBMessageType.INVITE_REQUEST -> {
                    val view = layoutInflater.inflate(R.layout.payment_card, parent, false)
                    InviteViewHolder(view)
                }
                else -> null
            }

        return viewHolder
    }

}
