/*
 * Holds canned messages; by default it dates itself one day after creation, so it sorts after
 * current messages.
 */
package com.belrevex.messageBox.models

import java.util.Date
import java.util.concurrent.TimeUnit

data class CannedMessageList(
    val messages: List<CannedMessage> = emptyList(),
    override val sortByDate: Date = Date(Date().time + TimeUnit.DAYS.toMillis(1))
) : SortableMessage
