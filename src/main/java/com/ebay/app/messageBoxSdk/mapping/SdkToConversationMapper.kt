/*
 * Rebuilds the app's Conversation from an SDK Conversation2. toConversation copies the
 * identifiers, the ad details and the counterparty data, works out the buyer from who posted the
 * ad, and turns the flag state into the two reported flags.
 */
package com.ebay.app.messageBoxSdk.mapping

import com.ebay.app.messageBox.models.Conversation
import com.ebay.app.common.config.AppConfig
import com.ebay.app.userAccount.UserAccountManager
import com.belrevex.messageBox.extensions.isPendingConversation
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.ConversationFlag

class SdkToConversationMapper(
    private val userManager: UserAccountManager = UserAccountManager.getInstance(),
    private val appConfig: AppConfig = AppConfig.instanceOf()
) {

    fun toConversation(sdkConversation: Conversation2) =
        Conversation().apply {

            conversationId = sdkConversation.identifier

            // A missing, blank, temporary or pending identifier marks the conversation as locally
            // created.
            if (sdkConversation.identifier.isNullOrBlank() ||
                sdkConversation.identifier.contains("temporaryConversation") ||
                sdkConversation.isPendingConversation()
            ) {
                setAsLocallyCreated()
            }

            // build ad element
            adTitle = sdkConversation.ad.displayTitle
            adImageUrl = sdkConversation.ad.displayImageUrl
            adId = sdkConversation.ad.identifier

            // If the user posted the ad, the counterparty is the buyer; otherwise the user is the
            // buyer. This compares against userId, not the realUserId that the other mapper may
            // use.
            buyerId =
                if (sdkConversation.ad.poster.identifier == userManager.userId) sdkConversation.counterParty.identifier
                else userManager.userId

            // build counterparty element
            counterPartyId = sdkConversation.counterParty.identifier
            counterPartyName = sdkConversation.counterParty.name

            // build flagstate parameters
            isReportedByMe = sdkConversation.flagState is ConversationFlag.FlaggedByMe
            // NotFlagged, or any other flag type, sets both reported flags to false.
            isReportedByCounterParty = sdkConversation.flagState is ConversationFlag.FlaggedByCounterParty
        }
}
