package com.belrevex.messageBox.adapters.viewHolders

import android.text.Spannable

/**
 * Display contract for a label item: visibility, a plain title, and styled text through a
 * Spannable.
 */
interface LabelView {

    fun setVisible(visible: Boolean)
    fun setTitle(text: String)
    fun setSpannableText(spannable: Spannable)
    fun setText2(message: String)
}
