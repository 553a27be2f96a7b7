package com.ebay.app.gdpr

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 *
 * [ClickableSpan] which receives a callback
 * when clicked.
 *
 * @property click callback to be executed when clicked
 */
class ActionClickableSpan(
    private val click: () -> Unit
) : ClickableSpan() {
    override fun onClick(widget: View) {
        click()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Keeps the default link colour and click handling from super but drops the underline.
        ds.isUnderlineText = false
    }
}
