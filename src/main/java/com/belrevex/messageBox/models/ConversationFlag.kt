/*
 * Represents whether a conversation is flagged, and by which side; the flagged variants carry a
 * message that can be displayed.
 */
package com.belrevex.messageBox.models

import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.R

sealed class ConversationFlag {

    abstract class FlaggedMessage(open val message: String): ConversationFlag()

    /**
     * Without an argument, the message is read from string resources through MessageBox.instance
     * when the object is constructed.
     */
    data class FlaggedByMe(override val message: String = MessageBox.instance.provider.application.getString(R.string.mb_conversation_flagged_by_me)) : FlaggedMessage(message)

    data class FlaggedByCounterParty(override val message: String = MessageBox.instance.provider.application.getString(R.string.mb_conversation_flagged_by_counterparty)) : FlaggedMessage(message)

    object NotFlagged : ConversationFlag()
}
