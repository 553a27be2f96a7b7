package com.belrevex.messageBox.fragments.conversation

/**
 * The conversation screen as its presenter drives it: the flagged banner (its text and
 * visibility), the message composer, the keyboard, the flag and delete menu items, and closing.
 */
interface ConversationView {

    fun setFlaggedText(text: String)

    fun showFlaggedView()

    fun hideFlaggedView()

    fun hideComposeMessage()

    fun showComposeMessage()

    fun hideKeyboard()

    fun showFlagMenuItem()

    fun hideFlagMenuItem()

    fun showDeleteMenuItem()

    fun hideDeleteMenuItem()

    fun closeScreen()
}
