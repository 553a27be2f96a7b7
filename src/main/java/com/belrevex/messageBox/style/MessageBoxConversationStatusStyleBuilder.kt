/*
 * Collects the status image style, unread badge style and the badge, flagged and reply drawables,
 * then copies them one-to-one into MessageBoxConversationStatusStyle when build is called.
 */
package com.belrevex.messageBox.style

import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import com.belrevex.messageBox.R

/**
 * Builds MessageBoxConversationStatusStyle. Only the status image style and the badge drawable are public
 * vars, so every other value keeps its library default.
 */
class MessageBoxConversationStatusStyleBuilder {

    /**
     * Public, so callers may swap the status image style before build.
     */
    @StyleRes
    var conversationStatusImageStyle: Int = R.style.mb_style_conversationStatusImage

    @StyleRes
    private var conversationUnreadBadgeStyle: Int = R.style.mb_style_conversationUnreadBadge

    /**
     * Callers can replace this badge drawable, while the unread badge style above it cannot be
     * changed.
     */
    @DrawableRes
    var conversationBadgeDrawable: Int = R.drawable.mb_image_conversation_badge

    @DrawableRes
    private var conversationFlaggedDrawable: Int = R.drawable.mb_image_conversation_flagged

    @DrawableRes
    private var replyDrawable: Int = R.drawable.mb_image_reply

    fun build(): MessageBoxConversationStatusStyle = MessageBoxConversationStatusStyle(
        conversationStatusImageStyle = conversationStatusImageStyle,
        conversationUnreadBadgeStyle = conversationUnreadBadgeStyle,
        conversationBadgeDrawable = conversationBadgeDrawable,
        conversationFlaggedDrawable = conversationFlaggedDrawable,
        replyDrawable = replyDrawable
    )
}
