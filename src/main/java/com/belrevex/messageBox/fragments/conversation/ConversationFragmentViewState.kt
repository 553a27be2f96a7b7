/*
 * Holds what the conversation screen renders: the flag state and whether counter-party messages
 * exist.
 */
package com.belrevex.messageBox.fragments.conversation

import com.belrevex.messageBox.models.ConversationFlag

data class ConversationFragmentViewState(val flagState: ConversationFlag = ConversationFlag.NotFlagged,
                                         val hasCounterPartyMessages: Boolean = true)
