/*
 * Fallback row for any MessageBoxItem with no specific view: a fixed unsupported title plus the
 * item's toString as the subtitle.
 */
package com.belrevex.messageBox.adapters.viewHolders

import android.content.Context
import com.belrevex.messageBox.R
import com.belrevex.messageBox.extensions.createView
import com.belrevex.messageBox.layouts.MessageTitleView
import com.belrevex.messageBox.models.MessageBoxItem
import org.jetbrains.anko.textResource

internal class UnsupportedMessageViewHolder(private val layout: MessageTitleView, context: Context)
    : MessageViewHolder(layout.createView(context)) {

    override fun <T : MessageBoxItem> bind(data: T) {
        layout.titleText.textResource = R.string.mb_unsupported_object_type
        // Whatever the item's toString returns is shown as is, so its content depends entirely on
        // that type.
        layout.subTitleText.text = data.toString()
    }
}
