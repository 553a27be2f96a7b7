/*
 * Shows the configured legal disclaimer as tappable links in a list row. bind only checks that the
 * item is a LegalDisclaimerMessage. The text always comes from LegalDisclaimerConfig and not from
 * the item.
 */
package com.belrevex.messageBox.adapters.viewHolders

import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.belrevex.messageBox.LegalDisclaimerConfig
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.R
import com.belrevex.messageBox.extensions.createView
import com.belrevex.messageBox.extensions.resolveThemeAttribute
import com.belrevex.messageBox.layouts.LegalTextLayout
import com.belrevex.messageBox.models.LegalDisclaimerMessage
import com.belrevex.messageBox.models.MessageBoxItem

internal open class LegalDisclaimerViewHolder(
        private val layout: LegalTextLayout,
        context: Context,
        private val legalDisclaimerConfig: LegalDisclaimerConfig = MessageBox.instance.provider.config.legalDisclaimerConfig) : MessageViewHolder(layout.createView(context)) {

    override fun <T : MessageBoxItem> bind(data: T) {
        // Any other item type throws IllegalArgumentException before the view is touched.
        if (data !is LegalDisclaimerMessage) {
            val message = "$data was not a LegalDisclaimerViewHolder! Only a LegalDisclaimerMessage can be displayed with the LegalDisclaimerViewHolder!"
            throw IllegalArgumentException(message)
        }
        bindDisclaimer()
    }

    private fun bindDisclaimer() {
        val legalDisclaimerTextView = this.layout.legalText
        // Without LinkMovementMethod the clickable spans would not react to taps.
        legalDisclaimerTextView.movementMethod = LinkMovementMethod.getInstance()
        legalDisclaimerTextView.setText(this.legalDisclaimerConfig.spannableString, TextView.BufferType.SPANNABLE)
        // The link colour comes from the mb_attr_legal_clickable_span_color theme attribute.
        val color = legalDisclaimerTextView.context.resolveThemeAttribute(R.attr.mb_attr_legal_clickable_span_color)
        legalDisclaimerTextView.setLinkTextColor(color)
    }

}
