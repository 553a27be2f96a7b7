/*
 * Marks whether a message came from this user or from the other party.
 */
package com.belrevex.messageBox.models

enum class MessageSender {
    ME,
    COUNTER_PARTY
}
