/*
 * Holds the legal disclaimer text; an empty message falls back to the mb_string_legal_disclaimer
 * resource, read through MessageBox.instance.
 */
package com.belrevex.messageBox

import android.text.SpannableString

data class LegalDisclaimerConfig constructor(
    private val spannableLegalMessage: SpannableString = SpannableString("")
) {

    /**
     * Resolved on the first read of spannableString and cached after that.
     */
    private val spannableStringLazy = lazy {
        when {
            spannableLegalMessage.isEmpty() -> SpannableString(MessageBox.instance.provider.application.getString(R.string.mb_string_legal_disclaimer))
            else -> spannableLegalMessage
        }
    }

    val spannableString: SpannableString
        get() = spannableStringLazy.value
}
