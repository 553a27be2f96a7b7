/*
 * Builds a SystemMessage through chained setters. Fields that are never set default to a fresh
 * generateLocalId value, empty styled text and the builder's creation time.
 */
package com.belrevex.messageBox.models

import android.text.Spannable
import android.text.SpannableString
import com.belrevex.messageBox.utils.generateLocalId
import java.util.Date

class SystemMessageBuilder {
    private var identifier = generateLocalId()
    private var text: Spannable = SpannableString("")
    /**
     * This time is taken when the builder is created, not when build() is called.
     */
    private var sortByDate: Date = Date()

    fun setIdentifier(identifier: String) = apply {
        this.identifier = identifier
    }

    fun setText(text: Spannable) = apply {
        this.text = text
    }

    fun setSortByDate(sortByDate: Date) = apply {
        this.sortByDate = sortByDate
    }

    fun build(): SystemMessage {
        return SystemMessage(identifier, text, sortByDate)
    }
}
