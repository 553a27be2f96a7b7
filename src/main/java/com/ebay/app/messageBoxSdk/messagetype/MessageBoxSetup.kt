package com.ebay.app.messageBoxSdk.messagetype

import android.app.Application
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.messageBox.config.DefaultMessageBoxConfig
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
import com.belrevex.messageBox.style.a.ImageViewStyleBuilder

/**
 * Wires the messageBox SDK into the app: configuration, styles, services, navigation, analytics
 * and the current user.
 */
class MessageBoxSetup {
    companion object Installer {

        @JvmStatic
        fun install() {
            // Uses the app-wide messageBox config.
            configure()
        }

        /**
         * The SDK is initialized before the login listener is added, so later login changes act on
         * an initialized MessageBox.
         */
        fun configure(messageBoxConfig: DefaultMessageBoxConfig = AppConfig.instanceOf().messageBoxConfig) {
            buildChatUi(messageBoxConfig)
            UserAccountManager
                .getInstance()
                .addLoginStateListener(MessageBoxLoginStateListener())
        }

        /**
         * Uses the logged-in user's id and profile name, or the SDK's empty user when logged out.
         */
        private fun resolveConversationUser(): ConversationUser {
            return if (UserAccountManager.getInstance().isLoggedIn) {
                ConversationUserBuilder().apply {
                    setId(UserAccountManager.getInstance().userId)
                    setName(UserAccountManager.getInstance().currentUserDisplayName)
                }.build()
            } else {
                ConversationUser.getEmpty()
            }
        }

        private fun buildChatUi(config: DefaultMessageBoxConfig) {
            val user = resolveConversationUser()
            // The cast assumes the app instance is the Application. Any other type throws
            // ClassCastException here.
            val application = AppInstance.getInstance() as Application

            val builder = MessageBoxProviderBuilder(application)

            builder.setConfig(MessageBoxConfigBuilder().apply {
                setCanDeleteConversation(true)
                setCanFlagConversation(config.isPromptEnabled)
                // The disclaimer text comes from DefaultMessageBoxConfig.get(), not from the
                // config passed in.
                setLegalDisclaimerConfig(LegalDisclaimerConfig(DefaultMessageBoxConfig.get().legalDisclaimerSpannableString))
            }.build())

            builder.setStyle(MessageBoxStyleBuilder().apply {
                setMyMessageStyle(MessageStyleBuilder().apply {
                    // Each style is given the SDK resource first and the app resource after it.
                    // Keep the app resource last.
                    setMessage(R.style.mb_style_myMessage)
                    setMessage(com.ebay.app.R.style.messageBoxMyMessageStyle)
                    setMessageImage(ImageViewStyleBuilder().apply {
                        setStyle(R.style.mb_style_messageImage)
                        setStyle(com.ebay.app.R.style.messageBoxMessageImage)
                        setPlaceholderDrawable(com.ebay.app.R.drawable.ic_no_image_srp)
                        setFailedDrawable(com.ebay.app.R.drawable.ic_no_image_srp)
                    }.build())
                }.build())
                setSystemMessageStyle(MessageStyleBuilder().apply {
                    setMessage(R.style.mb_style_systemMessage)
                    setMessageProfileImageView(ImageViewStyleBuilder().apply {
                        setStyle(R.style.mb_style_messageProfile)
                        // 0 is Android's null resource id, so these calls pass "no drawable"
                        // before the real placeholder is set.
                        setFailedDrawable(0)
                        setPlaceholderDrawable(0)
                        setPlaceholderDrawable(R.drawable.mb_image_system)
                    }.build())
                    setMessageProfileImageView(ImageViewStyleBuilder().apply {
                        setStyle(R.style.mb_style_messageProfile)
                        setFailedDrawable(0)
                        setPlaceholderDrawable(0)
                        setPlaceholderDrawable(com.ebay.app.R.drawable.ic_system_message_placeholder)
                    }.build())
                }.build())
                setCounterPartyMessageStyle(MessageStyleBuilder().apply {
                    setMessage(R.style.mb_style_counterPartyMessage)
                    setMessage(com.ebay.app.R.style.messageBoxCounterPartyMessageStyle)
                    setMessageProfileImageView(ImageViewStyleBuilder().apply {
                        setStyle(R.style.mb_style_messageProfile)
                        setFailedDrawable(0)
                        setPlaceholderDrawable(0)
                        setPlaceholderDrawable(com.ebay.app.R.drawable.ic_user_profile_messagebox_placeholder)
                        setFailedDrawable(com.ebay.app.R.drawable.ic_user_profile_messagebox_placeholder)
                        setStyle(com.ebay.app.R.style.messageBoxCounterPartyProfile)
                    }.build())
                    setMessageImage(ImageViewStyleBuilder().apply {
                        setStyle(R.style.mb_style_messageImage)
                        setStyle(com.ebay.app.R.style.messageBoxMessageImage)
                        setPlaceholderDrawable(com.ebay.app.R.drawable.ic_no_image_srp)
                        setFailedDrawable(com.ebay.app.R.drawable.ic_no_image_srp)
                    }.build())
                }.build())
                setCannedMessageStyle(MessageStyleBuilder().apply {
                    setMessage(R.style.mb_style_cannedMessage)
                    setMessage(com.ebay.app.R.style.messageBoxCannedMessageStyle)
                }.build())
                setConversationStyle(MessageBoxConversationStyleBuilder().apply {
                    setConversationImage(ImageViewStyleBuilder().apply {
                        setStyle(R.style.mb_style_conversationImage)
                        setStyle(com.ebay.app.R.style.messageBoxConversationImage)
                        setFailedDrawable(com.ebay.app.R.drawable.ic_no_image_srp)
                        setPlaceholderDrawable(com.ebay.app.R.drawable.ic_no_image_srp)
                    }.build())
                    setConversationStatusStyle(MessageBoxConversationStatusStyleBuilder().apply {
                        setConversationStatusImageStyle(com.ebay.app.R.style.messageBoxConversationStatus)
                        setConversationBadgeDrawable(com.ebay.app.R.drawable.message_box_buble_badge_with_number)
                    }.build())
                }.build())
            }.build())

            // These app classes supply message cards, conversation and canned-message data,
            // navigation, analytics, extra messages and views to the SDK.
            builder.setViewHolderFactory(MessageCardFactory())
            builder.setConversationService(ConversationRepository())
            builder.setCannedMessageService(MessageBoxListRepository())
            builder.setRouter(MessageBoxNavigator())
            builder.setAnalyticsReceiver(ChatAnalyticsTracker())
            builder.setSortableMessageInjector(ConversationMessagesSource())
            builder.setViewProvider(ConversationViewFactory())
            // The user was resolved before the provider was built. A logged-out start initializes
            // with the empty user.
            MessageBox.initialize(user, builder.build())
        }

        /**
         * Keeps the SDK user in step with the app's login state.
         */
        class MessageBoxLoginStateListener : UserAccountManager.LoginStateListener {
            /**
             * Login changes are ignored here. Only onLogoutStateChanged switches or clears the SDK
             * user.
             */
            override fun onLoginStateChanged(loggedIn: Boolean) = Unit

            override fun onLogoutStateChanged(loggedIn: Boolean) {
                // True switches to the currently resolved user, and false clears the SDK user.
                if (loggedIn) {
                    MessageBox.switchUser(resolveConversationUser())
                } else {
                    MessageBox.clearUser()
                }
            }
        }
    }
}
