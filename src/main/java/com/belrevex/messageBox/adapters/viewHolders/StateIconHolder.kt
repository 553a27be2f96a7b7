package com.belrevex.messageBox.adapters.viewHolders

import android.widget.ImageView
import com.belrevex.messageBox.extensions.setVisible
import com.belrevex.messageBox.models.MessageSender
import com.belrevex.messageBox.models.State
import com.belrevex.messageBox.style.MessageBoxMessageStyle

/**
 * Shared logic for the delivery-state icon next to a message bubble.
 */
internal interface StateIconHolder {

    val style: MessageBoxMessageStyle
    val stateIconView: ImageView

    object StateIconHelper {

        fun bind(v: StateIconHolder, state: State, senderType: MessageSender) {
            with(v) {
                stateIconView.apply {
                    setSenderVisibility(v, state, senderType)
                    setStateIcon(v, state)
                }
            }
        }

        private fun setSenderVisibility(v: StateIconHolder, state: State, senderType: MessageSender) {
            // The icon is shown only for the user's own messages, and never while they are
            // PENDING.
            v.stateIconView.setVisible((state != State.PENDING) && (senderType == MessageSender.ME))
        }

        private fun setStateIcon(v: StateIconHolder, state: State) {
            v.stateIconView.apply {
                // Each known state maps to a style drawable. Any other state clears the image, so
                // a recycled view never keeps the previous icon.
                when (state) {
                    State.DELIVERED -> setImageResource(v.style.messageDeliveredDrawable)
                    State.READ -> setImageResource(v.style.messageReadDrawable)
                    State.SENT -> setImageResource(v.style.messageSentDrawable)
                    State.FAILED -> setImageResource(v.style.messageFailedDrawable)
                    else -> setImageDrawable(null)//null by default as PENDING has no icon
                }
            }
        }
    }
}
