/*
 * Pairs a proposal message with its answer messages under one sort date.
 */
package com.belrevex.messageBox.models

import java.util.Date

data class MeetMeMessage(
        val proposal: ConversationMessage,
        val answers: List<ConversationMessage>,
        override val sortByDate: Date
) : SortableMessage
