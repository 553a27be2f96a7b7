/*
 * Initializes the chat SDK and keeps its user in step with the account's login state. install
 * calls configure, which builds the provider first and then registers a login listener.
 * buildChatUi resolves the current user and fills a MessageBoxProviderBuilder with feature flags,
 * message and conversation styles, and the app's service, router and analytics classes. It then
 * hands the user and the built provider to MessageBox.initialize. After that, the listener
 * switches the SDK to a freshly resolved user or clears it, reading UserAccountManager each time.
 */
package com.ebay.app.messageBoxSdk.messagetype

import android.app.Application
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.messageBox.config.MessageBoxConfig
import com.ebay.app.userAccount.UserAccountManager
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.MessageBoxConfigBuilder
import com.belrevex.messageBox.MessageBoxProviderBuilder
import com.belrevex.messageBox.LegalDisclaimerConfig
import com.belrevex.messageBox.R
import com.belrevex.messageBox.models.ConversationUser
import com.belrevex.messageBox.models.ConversationUserBuilder
import com.belrevex.messageBox.style.MessageBoxConversationStatusStyleBuilder
import com.belrevex.messageBox.style.MessageBoxConversationStyleBuilder
import com.belrevex.messageBox.style.MessageBoxStyleBuilder
import com.belrevex.messageBox.style.MessageStyleBuilder
import com.belrevex.messageBox.style.ImageViewStyleBuilder

class MessageBoxSetup {
    companion object Installer {

        /**
         * JvmStatic exposes install as a static method on MessageBoxSetup, so Java callers need
         * not name the companion object.
         */
        @JvmStatic
        fun install() {
            configure()
        }

        /**
         * The default argument is evaluated on every call, so each call without an argument reads
         * the current AppConfig. The chat UI is built before the listener is added, so the
         * listener reacts only to state changes that come afterwards.
         */
        fun configure(messageBoxConfig: MessageBoxConfig = AppConfig.instanceOf().messageBoxConfig) {
            buildChatUi(messageBoxConfig)
            UserAccountManager
                .getInstance()
                .addLoginStateListener(MessageBoxLoginStateListener())
        }

        /**
         * Returns ConversationUser.EMPTY for a logged-out account. Otherwise the id and display
         * name are read from UserAccountManager at the moment of the call.
         */
        private fun resolveConversationUser(): ConversationUser {
            return if (UserAccountManager.getInstance().isLoggedIn) {
                ConversationUserBuilder().apply {
                    id = UserAccountManager.getInstance().userId
                    name = UserAccountManager.getInstance().currentUserDisplayName
                }.build()
            } else {
                ConversationUser.EMPTY
            }
        }

        private fun buildChatUi(config: MessageBoxConfig) {
            val user = resolveConversationUser()
            // The cast throws a ClassCastException if AppInstance does not return an Application.
            val application = AppInstance.getInstance() as Application

            val builder = MessageBoxProviderBuilder(application)

            // Deleting conversations is always allowed, while flagging follows isPromptEnabled
            // from the config passed in.
            builder.config = MessageBoxConfigBuilder().apply {
                setCanDeleteConversation(true)
                setCanFlagConversation(config.isPromptEnabled)
                // The disclaimer text comes from MessageBoxConfig.getInstance(), not from the
                // config passed in.
                setLegalDisclaimerConfig(LegalDisclaimerConfig(MessageBoxConfig.getInstance().legalTextValue))
            }.build()

            // Each message kind gets its own MessageStyleBuilder. Where a builder receives a
            // library resource and then a com.ebay.app resource, the app resource is the one set
            // last.
            builder.style = MessageBoxStyleBuilder().apply {
                myMessageStyle = MessageStyleBuilder().apply {
                    message = R.style.mb_style_myMessage
                    message = com.ebay.app.R.style.messageBoxMyMessageStyle
                    messageImage = ImageViewStyleBuilder().apply {
                        setStyle(R.style.mb_style_messageImage)
                        setStyle(com.ebay.app.R.style.messageBoxMessageImage)
                        setPlaceholderDrawable(com.ebay.app.R.drawable.ic_no_image_srp)
                        setFailedDrawable(com.ebay.app.R.drawable.ic_no_image_srp)
                    }.build()
                }.build()
                // System messages configure a profile image slot and no message image.
                systemMessageStyle = MessageStyleBuilder().apply {
                    message = R.style.mb_style_systemMessage
                    messageProfileImageView = ImageViewStyleBuilder().apply {
                        setStyle(R.style.mb_style_messageProfile)
                        setFailedDrawable(0)
                        setPlaceholderDrawable(0)
                        setPlaceholderDrawable(R.drawable.mb_image_system)
                    }.build()
                    messageProfileImageView = ImageViewStyleBuilder().apply {
                        setStyle(R.style.mb_style_messageProfile)
                        setFailedDrawable(0)
                        setPlaceholderDrawable(0)
                        setPlaceholderDrawable(com.ebay.app.R.drawable.ic_system_message_placeholder)
                    }.build()
                }.build()
                // Counterparty messages configure both the sender's profile image and attached
                // message images. The attached images use the same no-image drawable for
                // placeholder and failure as the user's own messages.
                counterPartyMessageStyle = MessageStyleBuilder().apply {
                    message = R.style.mb_style_counterPartyMessage
                    message = com.ebay.app.R.style.messageBoxCounterPartyMessageStyle
                    messageProfileImageView = ImageViewStyleBuilder().apply {
                        setStyle(R.style.mb_style_messageProfile)
                        setFailedDrawable(0)
                        setPlaceholderDrawable(0)
                        setPlaceholderDrawable(com.ebay.app.R.drawable.ic_user_profile_messagebox_placeholder)
                        setFailedDrawable(com.ebay.app.R.drawable.ic_user_profile_messagebox_placeholder)
                        setStyle(com.ebay.app.R.style.messageBoxCounterPartyProfile)
                    }.build()
                    messageImage = ImageViewStyleBuilder().apply {
                        setStyle(R.style.mb_style_messageImage)
                        setStyle(com.ebay.app.R.style.messageBoxMessageImage)
                        setPlaceholderDrawable(com.ebay.app.R.drawable.ic_no_image_srp)
                        setFailedDrawable(com.ebay.app.R.drawable.ic_no_image_srp)
                    }.build()
                }.build()
                cannedMessageStyle = MessageStyleBuilder().apply {
                    message = R.style.mb_style_cannedMessage
                    message = com.ebay.app.R.style.messageBoxCannedMessageStyle
                }.build()
                // Covers the conversation list item: its image uses the no-image drawable for
                // placeholder and failure, and the status style supplies an app style and a badge
                // drawable.
                conversationStyle = MessageBoxConversationStyleBuilder().apply {
                    conversationImage = ImageViewStyleBuilder().apply {
                        setStyle(R.style.mb_style_conversationImage)
                        setStyle(com.ebay.app.R.style.messageBoxConversationImage)
                        setFailedDrawable(com.ebay.app.R.drawable.ic_no_image_srp)
                        setPlaceholderDrawable(com.ebay.app.R.drawable.ic_no_image_srp)
                    }.build()
                    conversationStatusStyle = MessageBoxConversationStatusStyleBuilder().apply {
                        conversationStatusImageStyle = com.ebay.app.R.style.messageBoxConversationStatus
                        conversationBadgeDrawable = com.ebay.app.R.drawable.message_box_buble_badge_with_number
                    }.build()
                }.build()
            }.build()

            // These lines plug in the app's implementations; the router and analytics receiver are
            // MessageBoxNavigator and ChatAnalyticsTracker, each built with its default
            // dependencies.
            builder.viewHolderFactory = MessageCardFactory()
            builder.conversationService = ConversationRepository()
            builder.cannedMessageService = MessageBoxListRepository()
            builder.router = MessageBoxNavigator()
            builder.analyticsReceiver = ChatAnalyticsTracker()
            builder.sortableMessageInjector = ConversationMessagesSource()
            builder.viewProvider = ConversationViewFactory()
            // initialize receives the user resolved at the start of buildChatUi, so starting while
            // logged out passes EMPTY until the listener switches the user.
            MessageBox.initialize(user, builder.build())
        }

        /**
         * onLoginStateChanged ignores every event. Only onLogoutStateChanged changes the SDK user:
         * it switches to the resolved user when loggedIn is true and clears the user otherwise.
         */
        class MessageBoxLoginStateListener : UserAccountManager.LoginStateListener {
            override fun onLoginStateChanged(loggedIn: Boolean) = Unit

            override fun onLogoutStateChanged(loggedIn: Boolean) {
                if (loggedIn) {
                    MessageBox.switchUser(resolveConversationUser())
                } else {
                    MessageBox.clearUser()
                }
            }
        }
    }
}
