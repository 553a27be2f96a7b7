/*
 * Sortable disclaimer entry whose default date is computed anew each time an instance is created.
 */
package com.belrevex.messageBox.models

import java.util.Date
import java.util.concurrent.TimeUnit

data class LegalDisclaimerMessage(
    // defaults to 23 hours from now
    override val sortByDate: Date = Date().apply {
        time += TimeUnit.HOURS.toMillis(23)
    }
): SortableMessage
