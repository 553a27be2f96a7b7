/*
 * Marks locally created message ids with a prefix and detects whether a sent local message matches
 * a new one.
 */
package com.belrevex.messageBox.utils

import com.belrevex.messageBox.models.ConversationMessage
import com.belrevex.messageBox.models.State
import java.util.UUID

fun generateLocalId(): String = LOCAL_PREFIX + UUID.randomUUID()

/**
 * The new item's id and state are not checked.
 */
fun isUnchangedLocalMessage(oldItem: ConversationMessage, newItem: ConversationMessage): Boolean =
    oldItem.text == newItem.text &&
        oldItem.sender == newItem.sender &&
        oldItem.identifier.startsWith(LOCAL_PREFIX) &&
        oldItem.state == State.SENT

private const val LOCAL_PREFIX = "local_"
