/*
 * Contract for message-box items: each gives its kind as one of six types and the date that
 * SortableMessage sorts by.
 */
package com.ebay.app.messageBox.models

import com.belrevex.messageBox.models.SortableMessage
import java.util.Date

interface MBMessageInterface : SortableMessage {
    val messageType: MBMessageType

    enum class MBMessageType {
        CHAT_MESSAGE,
        CHAT_IMAGE,
        PROFILE_NUDGE,
        PAYMENT_REQUEST,
        INVITE_REQUEST,
        ROBOT_MESSAGE
    }

    override val sortByDate: Date
}
