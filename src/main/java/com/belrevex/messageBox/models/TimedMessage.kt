package com.belrevex.messageBox.models

import java.util.Date

/**
 * A list entry ordered by its date.
 */
interface TimedMessage : MessageBoxItem {
    val sortByDate: Date
}
