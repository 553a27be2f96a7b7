package com.ebay.app.messageBoxSdk.fragments

import com.ebay.app.common.models.ad.Ad

/**
 * contains all the information required to show a conversation
 */
data class ConversationFragmentViewModel(
        val showSmsOptionInToolbar: Boolean = false,
        val showCallOptionInToolbar : Boolean = false,
        val ad: Ad = Ad(),
        val counterPartyName: String = ""
)
