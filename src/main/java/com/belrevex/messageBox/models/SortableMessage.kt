/*
 * A box entry that exposes the date on which list ordering compares.
 */
package com.belrevex.messageBox.models

import java.util.Date

interface SortableMessage : MessageBoxItem {
    val sortByDate: Date
}
