/*
 * Gathers MessageBoxConfig options through setters. Setters may run in any order or repeatedly,
 * and the last value wins. Each build call makes a new immutable MessageBoxConfig from the fields
 * as they are at that moment, so one builder can produce several configs.
 */
package com.belrevex.messageBox

class MessageBoxConfigBuilder {
    private var canFlagConversation: Boolean = false
    private var canDeleteConversation: Boolean = false
    /**
     * A fresh builder uses a LegalDisclaimerConfig built with its own default arguments until
     * setLegalDisclaimerConfig replaces it.
     */
    private var legalDisclaimerConfig = LegalDisclaimerConfig()
    /**
     * There is no setter for meetMeConfig, so every built config uses MeetMeConfig.DefaultMeetMeConfig.
     * Flagging and deleting stay off unless enabled.
     */
    private var meetMeConfig: MeetMeConfig = MeetMeConfig.DefaultMeetMeConfig

    fun setCanFlagConversation(canFlagConversation: Boolean) {
        this.canFlagConversation = canFlagConversation
    }

    fun setCanDeleteConversation(canDeleteConversation: Boolean) {
        this.canDeleteConversation = canDeleteConversation
    }

    fun setLegalDisclaimerConfig(legalDisclaimerConfig: LegalDisclaimerConfig) {
        this.legalDisclaimerConfig = legalDisclaimerConfig
    }

    fun build() = MessageBoxConfig(
        canFlagConversation = canFlagConversation,
        canDeleteConversation = canDeleteConversation,
        legalDisclaimerConfig = legalDisclaimerConfig,
        meetMeConfig = meetMeConfig
    )
}
