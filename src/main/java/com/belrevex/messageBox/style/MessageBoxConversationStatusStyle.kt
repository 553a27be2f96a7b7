package com.belrevex.messageBox.style

import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes

/**
 * Styles and images of the status shown beside a conversation in the list.
 */
data class MessageBoxConversationStatusStyle(
    @StyleRes val conversationStatusImageStyle: Int,
    @StyleRes val conversationUnreadBadgeStyle: Int,
    @DrawableRes val conversationBadgeDrawable: Int,
    @DrawableRes val conversationFlaggedDrawable: Int,
    @DrawableRes val replyDrawable: Int
)
