/*
 * Feeds the chat SDK's analytics callbacks into the app's analytics. For each event or screen view
 * it looks up the conversation's ad, then the counterparty's profile, and reports both with the
 * mapped conversation through AnalyticsBuilder. Before that general report, two private helpers
 * may add chat-specific events through the injected creator. Which one applies depends on the
 * event or screen name and on how many ConversationMessage entries the conversation holds. The
 * lookups are asynchronous, so tracking runs whenever the subscription delivers, and nothing is
 * tracked when the ad lookup fails.
 */
package com.ebay.app.messageBoxSdk.messagetype

import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.profile.UserProfileManager
import com.ebay.app.common.utils.CompletionCallback
import com.ebay.app.messageBox.analytics.ChatAnalyticsTracker as ChatAnalyticsCreator
import com.ebay.app.messageBoxSdk.mapping.SdkToConversationMapper
import com.ebay.app.messageBoxSdk.reactiveWrappers.AdRepository
import com.ebay.app.messageBoxSdk.reactiveWrappers.UserProfileReactiveRepository
import com.ebay.app.userAccount.models.UserProfile
import com.ebay.app.userAccount.models.UserRatings
import com.belrevex.messageBox.analytics.AnalyticsReceiver
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.ConversationMessage

/**
 * Both dependencies have defaults, so the class can be built with no arguments, as MessageBoxSetup
 * does.
 */
class ChatAnalyticsTracker(
    private val chatAnalyticsCreator: ChatAnalyticsCreator = ChatAnalyticsCreator(),
    private val appConfig: AppConfig = AppConfig.instanceOf(),
) : AnalyticsReceiver {

    /**
     * The ad must load first. A failed profile load becomes an empty UserProfile, but a failed ad
     * load reaches the empty error handler and the event is dropped.
     */
    override fun onEvent(action: String, label: String, conversation: Conversation2) {
        AdRepository()
            .getAd(conversation.ad.identifier)
            .flatMap { ad ->
                UserProfileReactiveRepository()
                    .getUserProfile(conversation.counterParty.identifier)
                    // Fall back to an empty profile when it can't be loaded
                    .onErrorReturn { UserProfile() }
                    .map { userProfile -> Pair(ad, userProfile) }
            }
            .subscribe({ (ad, userProfile) ->
                trackMessageSent(action, ad, conversation)
                // This runs after trackMessageSent, so a first successful send records both the
                // chat-success event and this secondary action.
                AnalyticsBuilder()
                    .setAd(ad)
                    .setLabel(label)
                    .setConversation(SdkToConversationMapper().toConversation(conversation))
                    .setUserProfile(userProfile)
                    .trackSecondaryAction(action)
            }, {})
    }

    override fun onScreenView(screenName: String, conversation: Conversation2) {
        // EMPTY is compared with ==, so any conversation equal to it skips both lookups and is
        // tracked by screen name alone.
        if (conversation == Conversation2.EMPTY) {
            // No ad to look up for the empty conversation
            AnalyticsBuilder()
                .track(screenName)
        } else {
            AdRepository()
                .getAd(conversation.ad.identifier)
                .flatMap { ad ->
                    UserProfileReactiveRepository()
                        .getUserProfile(conversation.counterParty.identifier)
                        .onErrorReturn { UserProfile() }
                        .map { userProfile -> Pair(ad, userProfile) }
                }
                .subscribe({ (ad, userProfile) ->
                    trackAdConversation(screenName, ad, conversation)
                    AnalyticsBuilder()
                        .setAd(ad)
                        .setConversation(SdkToConversationMapper().toConversation(conversation))
                        .setUserProfile(userProfile)
                        .track(screenName)
                }, {})
        }
    }

    /**
     * Acts only on the "AdConversation" screen. With no ConversationMessage entries it reports a
     * chat start; otherwise it reports a continuation keyed by conversation id. The safe cast
     * drops other entry types, so a conversation holding only non-ConversationMessage items still
     * counts as empty.
     */
    private fun trackAdConversation(
        event: String,
        ad: Ad,
        conversation: Conversation2
    ) {
        if (event == "AdConversation") {
            val messages: List<ConversationMessage> = conversation.messages.mapNotNull { it as? ConversationMessage }

            if (messages.isEmpty()) {
                if (appConfig.isAdCategoryNewEnabled) {
                    // Ratings load asynchronously and may arrive as null. trackChatBegin runs from
                    // the callback, possibly after the screen view itself has been tracked.
                    UserProfileManager.getInstance().loadRatings(
                        ad.userId,
                        object : CompletionCallback<UserRatings> {
                            override fun onComplete(ratings: UserRatings?) {
                                chatAnalyticsCreator.trackChatBegin(ad, ratings)
                            }
                        }
                    )
                } else {
                    chatAnalyticsCreator.trackChatBegin(ad, null)
                }
            } else {
                chatAnalyticsCreator.trackChatContinue(ad, conversation.identifier)
            }
        }
    }

    /**
     * Reports chat success only for "MessageSendSuccess" and only when exactly one
     * ConversationMessage exists. For example, one ConversationMessage plus any number of other
     * entries gives size 1 and is tracked, while two ConversationMessages give size 2 and track
     * nothing.
     */
    private fun trackMessageSent(
        event: String,
        ad: Ad,
        conversation: Conversation2
    ) {
        if (event == "MessageSendSuccess") {
            val messages: List<ConversationMessage> =
                conversation.messages.mapNotNull { it as? ConversationMessage }

            if (messages.size == 1) {
                chatAnalyticsCreator.trackChatSuccess(
                    ad,
                    conversation.identifier
                )
            }
        }
    }
}
