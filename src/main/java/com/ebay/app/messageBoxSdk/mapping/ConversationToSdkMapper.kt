/*
 * Converts the app's own Conversation model into the messaging SDK's Conversation2, either
 * directly or after fetching both participants' profiles. toSdkConversationSingle picks the path.
 * Conversations that already exist go through map alone. Locally created ones go through
 * zipConversationProfiles, which loads both profiles, falls back to locally known names on error,
 * and then lays the names and image URLs over the mapped result. The message list, the flag state
 * and the link text of system messages are all converted inside map by the private helpers.
 */
package com.ebay.app.messageBoxSdk.mapping

import android.text.SpannableString
import com.ebay.app.R
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.ResourceProvider
import com.ebay.app.messageBox.MessageSpanBuilder
import com.ebay.app.messageBox.config.MessageBoxConfig
import com.ebay.app.messageBox.models.Conversation
import com.ebay.app.messageBox.models.MBChatImage
import com.ebay.app.messageBox.models.MBChatMessage
import com.ebay.app.messageBox.models.MBMessageInterface
import com.ebay.app.messageBoxSdk.reactiveWrappers.UserProfileReactiveRepository
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.app.userAccount.models.UserProfile
import com.belrevex.messageBox.models.ConversationAdBuilder
import com.belrevex.messageBox.models.ConversationBuilder
import com.belrevex.messageBox.models.ConversationFlag
import com.belrevex.messageBox.models.ConversationMessageBuilder
import com.belrevex.messageBox.models.ConversationUserBuilder
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.MessageSender
import com.belrevex.messageBox.models.SortableMessage
import com.belrevex.messageBox.models.State
import com.belrevex.messageBox.models.SystemMessageBuilder
import com.vdurmont.emoji.EmojiParser
import io.reactivex.Single

class ConversationToSdkMapper(
    private val userManager: UserAccountManager = UserAccountManager.getInstance(),
    private val appConfig: AppConfig = AppConfig.instanceOf(),
    private val oldMessageBoxConfig: MessageBoxConfig = MessageBoxConfig.getInstance(),
    private val userProfileRepository: UserProfileReactiveRepository = UserProfileReactiveRepository(),
    private val resourceRetriever: ResourceProvider = AppInstance.getInstance()
) {

    /**
     * Recomputed on every read: it is the real user id when the config asks for a display-name
     * prompt, and the regular user id otherwise. The buyer and poster decisions in map and
     * buildSdkConversationWithProfiles compare against this value.
     */
    private val loggedInUserId: String
        get() {
            return if (oldMessageBoxConfig.isDisplayNamePromptNeeded) {
                userManager.realUserId
            } else {
                userManager.userId
            }
        }

    /**
     * Only locally created conversations pay for profile lookups. The rest are mapped at once and
     * wrapped in an already-completed Single, so their counterparty image URL stays empty.
     */
    fun toSdkConversationSingle(conversation: Conversation): Single<Conversation2> {
        return if (conversation.isLocallyCreated) {
            zipConversationProfiles(conversation)
        } else {
            Single.just(map(conversation))
        }
    }

    fun zipConversationProfiles(conversation: Conversation): Single<Conversation2> {
        // The fallback profiles use data already on hand, so a failed lookup still gives each side
        // a name.
        val myFailedToLoadProfile = UserProfile().apply {
            userId = loggedInUserId
            displayName = userManager.currentUserDisplayName
        }
        val counterPartyFailedToLoadProfile = UserProfile().apply {
            userId = conversation.counterPartyId
            displayName = conversation.counterPartyName
        }
        // The zip emits once both sources succeed. Each source swaps an error for its fallback, so
        // a failed lookup reaches the combiner as a fallback profile and does not fail the zip.
        return Single.zip<UserProfile, UserProfile, Conversation2>(
            userProfileRepository.getLoggedInUserProfile().onErrorReturnItem(myFailedToLoadProfile),
            loadCounterPartyProfile(conversation, counterPartyFailedToLoadProfile),
            { myProfile, counterPartyProfile ->
                buildSdkConversationWithProfiles(conversation, myProfile, counterPartyProfile)
            }
        )
    }

    private fun loadCounterPartyProfile(
        conversation: Conversation,
        counterPartyFailedToLoadProfile: UserProfile
    ): Single<UserProfile> {
        // When lookup is disabled, the fallback profile is used directly, so the counterparty name
        // comes from the conversation itself.
        val rawCounterpartyProfile =
            if (isProfileLookupEnabled()) userProfileRepository.getUserProfile(conversation.counterPartyId) else Single.just(counterPartyFailedToLoadProfile)

        return rawCounterpartyProfile
            .onErrorReturnItem(counterPartyFailedToLoadProfile)
    }

    private fun isProfileLookupEnabled(): Boolean {
        return oldMessageBoxConfig.isEmailOptionShown // only load profile if EmailOption is displayed
    }

    private fun buildSdkConversationWithProfiles(
        conversation: Conversation,
        loggedInUserProfile: UserProfile,
        counterPartyUserProfile: UserProfile
    ): Conversation2 {
        val sdkConversation = map(conversation)

        // Read once so that both poster comparisons below use the same id.
        val loggedInUserId = loggedInUserId
        val userName = getProfileDisplayName(loggedInUserProfile)
        val userImageUrl = loggedInUserProfile.profileImageUrl ?: ""
        val counterPartyName = getProfileDisplayName(counterPartyUserProfile)
        val counterPartyImageUrl = counterPartyUserProfile.profileImageUrl ?: ""

        // If the logged-in user is the buyer, the poster is the counterparty; otherwise the user
        // is the poster. For example, buyerId "7" with logged-in id "7" puts the counterparty's
        // name and image on the ad, while buyerId "9" puts the user's own. The counterparty entry
        // always takes the loaded counterparty profile.
        return sdkConversation.copy(
            ad = sdkConversation.ad.copy(
                poster = sdkConversation.ad.poster.copy(
                    name = if (conversation.buyerId == loggedInUserId) counterPartyName else userName,
                    imageUrl = if (conversation.buyerId == loggedInUserId) counterPartyImageUrl else userImageUrl
                )
            ),
            counterParty = sdkConversation.counterParty.copy(name = counterPartyName, imageUrl = counterPartyImageUrl)
        )
    }

    fun getProfileDisplayName(profile: UserProfile): String {
        val displayName = profile.displayName ?: ""
        // An empty or null name is replaced with the app-branded placeholder only when email is
        // verified; otherwise the empty string is returned as is.
        return if (appConfig.isEmailVerified && displayName.isEmpty())
            resourceRetriever.getString(R.string.AppUser, resourceRetriever.getString(R.string.app_name))
        else displayName
    }

    private fun map(conversation: Conversation): Conversation2 {
        val conversationBuilder = ConversationBuilder().apply {
            setIdentifier(conversation.conversationId)
            setUnreadCount(conversation.numberOfUnreadMessages)
            setFlagState(getConversationStatus(conversation))
            setAd(ConversationAdBuilder().apply {
                setAdId(conversation.adId)
                setSubtitle(conversation.adTitle ?: "")
                setImageUrl(conversation.adImageUrl ?: "")
                setUser(ConversationUserBuilder().apply {
                    // Starts as the user's own id, which assumes the user is the seller. A null
                    // counterparty id on the buyer side becomes an empty string.
                    var otherParticipantUserId = loggedInUserId
                    // If logged in user is the buyer then set ad to the seller id as other person has to be the seller.
                    if (conversation.buyerId == otherParticipantUserId) {
                        otherParticipantUserId = conversation.counterPartyId ?: ""
                    }
                    id = otherParticipantUserId
                }.build())
            }.build())
            setCounterParty(ConversationUserBuilder().apply {
                id = conversation.counterPartyId ?: ""
                name = conversation.counterPartyName ?: ""
                // The image URL starts empty; only buildSdkConversationWithProfiles fills it in.
                imageUrl = ""
            }.build())
            val messages = conversation.conversationMessages.map {
                // Routing depends on both the type and the robot flag. A robot-type message
                // becomes a system message only when isRobot is set, and a chat-type message
                // becomes a chat message only when it is not. Images are cast and mapped as chat
                // messages, and anything else is cast straight to SortableMessage. The casts in
                // the first two conditions run only after the type check matches, because &&
                // short-circuits.
                when {
                    it.messageType == MBMessageInterface.MBMessageType.ROBOT_MESSAGE && (it as MBChatMessage).isRobot ->
                        toSystemMessage(it, conversation)
                    it.messageType == MBMessageInterface.MBMessageType.CHAT_MESSAGE && (!(it as MBChatMessage).isRobot) ->
                        toConversationMessage(it)
                    it.messageType == MBMessageInterface.MBMessageType.CHAT_IMAGE ->
                        toConversationMessage(it as MBChatImage)
                    else -> it as SortableMessage
                }
            }
            // Takes the earliest message date, so dates 10 and 5 give 5. With no messages the
            // sort date is left unset.
            setMessages(messages)
            messages.sortedBy { it.sortByDate }.firstOrNull()?.let { setSortByDate(it.sortByDate) }
        }
        return conversationBuilder.build()
    }

    private fun getReportStatus(conversation: Conversation): ConversationFlag {
        return when {
            // Checked in order, so blocked overrides the reported-by-me and
            // reported-by-counterparty cases.
            conversation.isBlocked -> {
                ConversationFlag.FlaggedByMe(resourceRetriever.getString(R.string.conversation_reported_by_someone))
            }
            conversation.isReportedByMe -> {
                ConversationFlag.FlaggedByMe(resourceRetriever.getString(R.string.conversation_reported_by_me))
            }
            conversation.isReportedByCounterParty -> {
                ConversationFlag.FlaggedByCounterParty(resourceRetriever.getString(R.string.conversation_reported_by_counter_party))
            }
            else -> ConversationFlag.NotFlagged
        }
    }

    private fun getClosedStatus(conversation: Conversation): ConversationFlag.FlaggedMessage {
        // Locally created conversations get the generic closed text attributed to the user; the
        // others name the counterparty in the text.
        return if (conversation.isLocallyCreated) {
            ConversationFlag.FlaggedByMe(resourceRetriever.getString(R.string.conversation_closed_without_name))
        } else {
            ConversationFlag.FlaggedByCounterParty(
                resourceRetriever.getString(R.string.conversation_closed_with_name, conversation.counterPartyName)
            )
        }
    }

    /**
     * && binds tighter than ||, so a blocked conversation always gets a report status, while a
     * reported one counts only when canned responses are enabled. Report status wins over closed
     * status, and closed counts only when auto-close is enabled.
     */
    private fun getConversationStatus(conversation: Conversation) =
        if (conversation.isBlocked ||
            oldMessageBoxConfig.isShowCannedResponses && conversation.isReported
        ) {
            getReportStatus(conversation)
        } else if (oldMessageBoxConfig.isAutoCloseEnabled && conversation.isClosed) {
            getClosedStatus(conversation)
        } else {
            ConversationFlag.NotFlagged
        }

    private fun toConversationMessage(message: MBChatMessage) =
        ConversationMessageBuilder().apply {
            setIdentifier(message.id)
            setSender(if (!message.isMyMessage) MessageSender.COUNTER_PARTY else MessageSender.ME)
            setSortByDate(message.sortByDate)
            // CREATED is shown as SENT too. Any status other than CREATED, SENT or FAILED throws
            // NotImplementedError, which propagates out of map.
            setState(when (message.status) {
                MBChatMessage.MBMessageStatus.CREATED -> State.SENT
                MBChatMessage.MBMessageStatus.SENT -> State.SENT
                MBChatMessage.MBMessageStatus.FAILED -> State.FAILED
                else -> throw NotImplementedError("Unknown message status: ${message.status}")
            })
            setText(message.message)
        }.build()

    private fun toSystemMessage(message: MBChatMessage, conversation: Conversation) =
        SystemMessageBuilder().apply {
            setIdentifier(message.id)
            setSortByDate(message.sortByDate)
            setText(buildLinkedMessageText(message, conversation))
        }.build()

    private fun buildLinkedMessageText(mbChatMessage: MBChatMessage, conversation: Conversation): SpannableString {
        // Emoji aliases in the raw text are turned into Unicode before any link spans are added.
        // With no navigation links, the text becomes a plain SpannableString.
        val messageString = EmojiParser.parseToUnicode(mbChatMessage.message)
        return if (mbChatMessage.mbMessageNavigationLinks.size > 0)
            MessageSpanBuilder(conversation, resourceRetriever).buildMessageWithLinks(
                messageString, mbChatMessage.mbMessageNavigationLinks
            )
        else SpannableString(messageString)
    }
}
