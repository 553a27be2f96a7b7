package com.belrevex.messageBox

/**
 * Customization for the [MessageBox] components.
 */
data class MessageBoxConfig(
    val canFlagConversation: Boolean,
    val canDeleteConversation: Boolean,
    val legalDisclaimerConfig: LegalDisclaimerConfig,
    val meetMeConfig: MeetMeConfig
)
