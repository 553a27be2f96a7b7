package com.belrevex.messageBox.fragments.conversation

import com.belrevex.messageBox.models.FlagState

/**
 * With these defaults, the flag option shows whenever config permits flagging.
 */
data class ConversationFragmentViewState(val flagState: FlagState = FlagState.NotFlagged,
                                         val hasCounterPartyMessages: Boolean = true)
