package com.belrevex.messageBox.models

import java.util.Date

/**
 * The date here is called timestamp, not sortByDate.
 */
interface TimedMessage : MessageBoxItem {
    val timestamp: Date
}
