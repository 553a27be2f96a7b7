/*
 * Maps a message's delivery state to the icon beside it. StateIconHelper sets visibility first and
 * then the image, reading both drawables and rules from the holder's style.
 */
package com.belrevex.messageBox.adapters.viewHolders

import android.widget.ImageView
import com.belrevex.messageBox.extensions.setVisible
import com.belrevex.messageBox.models.MessageSender
import com.belrevex.messageBox.models.State
import com.belrevex.messageBox.style.MessageBoxMessageStyle

internal interface StateIconHolder {

    val style: MessageBoxMessageStyle
    val stateIconView: ImageView

    object StateIconHelper {

        /**
         * Visibility and image are set independently, so a hidden view still gets its icon, or a
         * cleared image, for the state.
         */
        fun bind(holder: StateIconHolder, state: State, senderType: MessageSender) {
            with(holder) {
                stateIconView.apply {
                    setSenderVisibility(holder, state, senderType)
                    setStateIcon(holder, state)
                }
            }
        }

        private fun setSenderVisibility(holder: StateIconHolder, state: State, senderType: MessageSender) {
            holder.stateIconView.setVisible((state != State.PENDING) && (senderType == MessageSender.ME))
        }

        private fun setStateIcon(holder: StateIconHolder, state: State) {
            holder.stateIconView.apply {
                // Each of the four listed states maps to its own style drawable; any other state
                // clears the image.
                when (state) {
                    State.DELIVERED -> setImageResource(holder.style.messageDeliveredDrawable)
                    State.READ -> setImageResource(holder.style.messageReadDrawable)
                    State.SENT -> setImageResource(holder.style.messageSentDrawable)
                    State.FAILED -> setImageResource(holder.style.messageFailedDrawable)
                    else -> setImageDrawable(null)//null by default as PENDING has no icon
                }
            }
        }
    }
}
