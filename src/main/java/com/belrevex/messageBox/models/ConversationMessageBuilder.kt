/*
 * Chained builder for ConversationMessage. Unset fields default to a generated identifier, empty
 * text, the builder's creation time, sender ME and state SENT.
 */
package com.belrevex.messageBox.models

import com.belrevex.messageBox.utils.generateLocalId
import java.util.Date

class ConversationMessageBuilder() {

    private var identifier: String = generateLocalId()
    private var text: String = ""
    private var sortByDate: Date = Date()
    /**
     * With these defaults a built message is from ME and SENT unless setSender or setState is
     * called.
     */
    private var sender: MessageSender = MessageSender.ME
    private var state: State = State.SENT

    fun setIdentifier(identifier: String) = apply {
        this.identifier = identifier
    }

    fun setText(text: String) = apply {
        this.text = text
    }

    fun setSortByDate(sortByDate: Date) = apply {
        this.sortByDate = sortByDate
    }

    fun setSender(sender: MessageSender) = apply {
        this.sender = sender
    }

    fun setState(state: State) = apply {
        this.state = state
    }

    fun build(): ConversationMessage {
        return ConversationMessage(identifier, text, sortByDate, sender, state)
    }

}
