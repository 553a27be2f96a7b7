package com.belrevex.messageBox.fragments.conversation

/**
 * The conversation screen as its presenter drives it: the flagged banner (its text and
 * visibility), the message composer, the keyboard, the flag and delete menu items, and closing.
 */
interface ConversationView {

    fun setInputText(text: String)

    fun showInputField()

    fun hideInputField()

    fun hideList()

    fun showList()

    fun hideKeyboard()

    fun showFlagMenuItem()

    fun hideFlagMenuItem()

    fun showDeleteMenuItem()

    fun hideDeleteMenuItem()

    fun closeScreen()
}
