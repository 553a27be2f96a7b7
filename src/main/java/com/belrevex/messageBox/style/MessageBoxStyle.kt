/*
 * Holds one complete set of message box styles: nested style objects for conversations, each
 * message kind, ads, composing, action mode and both recycler lists, plus four Int style resources
 * for single views; MessageBoxStyleBuilder fills every field.
 */
package com.belrevex.messageBox.style

@Suppress("MaxLineLength", "MagicNumber")
data class MessageBoxStyle(
    val conversationStyle: MessageBoxConversationStyle,
    val cannedMessageStyle: MessageBoxMessageStyle,
    val myMessageStyle: MessageBoxMessageStyle,
    val counterPartyMessageStyle: MessageBoxMessageStyle,
    val systemMessageStyle: MessageBoxMessageStyle,
    val messageBoxAdViewStyle: MessageBoxAdViewStyle,
    val composeMessageStyle: MessageBoxComposeMessageStyle,
    val actionModeStyle: MessageBoxActionModeStyle,
    val conversationRecyclerView: MessageBoxRecyclerViewStyle,
    val conversationsListRecyclerView: MessageBoxRecyclerViewStyle,
    val conversationFlaggedTextView: Int,
    val stickyViewContainer: Int,
    val legalDisclaimerTextView: Int,
    val offlineModeTextView: Int
)
