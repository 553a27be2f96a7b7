/*
 * A styled text entry with an identifier, placed in the list by its date.
 */
package com.belrevex.messageBox.models

import android.text.Spannable
import java.util.Date

data class SystemMessage(
        val identifier: String,
        val text: Spannable,
        override val sortByDate: Date
) : SortableMessage
