/*
 * Carries what a meet-me row shows and makes it sortable by the wrapped message's date. Equality,
 * hashing and toString all cover the same five fields.
 */
package com.belrevex.messageBox.adapters.viewHolders

import com.belrevex.messageBox.models.MeetMeMessage
import com.belrevex.messageBox.models.SortableMessage
import java.util.Date

internal class MeetMeMessageViewModel(
        val conversationId: String,
        val addressString: String,
        val dateAndTimeString: String,
        val status: MeetMeMessageStatus,
        val message: MeetMeMessage
) : SortableMessage {

    /**
     * Recomputed on every read from the wrapped message, so it is never stored separately here.
     */
    override val sortByDate: Date
        get() = message.sortByDate

    /**
     * Two models are equal only when all five fields match, including the MeetMeMessage's own
     * equals.
     */
    override fun equals(other: Any?) = if (this === other) true else when (other) {
        is MeetMeMessageViewModel -> conversationId == other.conversationId &&
                addressString == other.addressString && dateAndTimeString == other.dateAndTimeString &&
                status == other.status && message == other.message
        else -> false
    }

    /**
     * Folds the same five fields as equals with the usual multiply-by-31 scheme, so equal models
     * always hash alike.
     */
    override fun hashCode(): Int {
        var result = conversationId.hashCode()
        result = 31 * result + addressString.hashCode()
        result = 31 * result + dateAndTimeString.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }

    override fun toString(): String {
        return "MeetMeMessageViewModel(" +
                "conversationId=$conversationId, " +
                "addressString=$addressString, " +
                "dateAndTimeString=$dateAndTimeString, " +
                "status=$status, " +
                "message=$message" +
                ")"
    }

}
