package com.belrevex.messageBox

import android.app.Application
import com.belrevex.messageBox.analytics.AnalyticsReceiver
import com.belrevex.messageBox.style.MessageBoxStyle

/**
 * This holds the actual instances of the sub-providers.
 */
data class MessageBoxProvider(
    val application: Application,
    val config: MessageBoxConfig,
    val style: MessageBoxStyle,
    val router: MessageBoxRouter,
    val analyticsReceiver: AnalyticsReceiver,
    val conversationService: MessageBoxRepository,
    val cannedMessageService: ConversationMessagesLoader,
    val viewHolderFactory: ViewHolderFactory,
    val sortableConversationInjector: ItemsLoader,
    val sortableMessageInjector: ConversationLoader,
    val imageUploader: StringTransformer,
    val viewProvider: ConversationRenderer
)
