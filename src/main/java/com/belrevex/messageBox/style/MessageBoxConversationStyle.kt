package com.belrevex.messageBox.style

import androidx.annotation.ColorInt
import androidx.annotation.StyleRes

/**
 * Object to group style attributes related to the row of each conversation
 *
 * @property conversationTitle [Int] style attribute for conversation title
 * @property conversationSubTitle [Int] style attribute for conversation sub title
 * @property conversationMostRecentMessage [Int] style attribute for conversation most recent message
 * @property conversationTimestamp [Int] style attribute for conversation timestamp
 * @property containerLayout [Int] style attribute for entire view for each row
 * @property conversationImage [ImageViewStyle] style attribute for conversation image
 * @property activationOverlayColor [Int] overlay color for an activated conversation
 */
data class MessageBoxConversationStyle(
    @StyleRes val conversationTitle: Int,
    @StyleRes val conversationSubTitle: Int,
    @StyleRes val conversationMostRecentMessage: Int,
    @StyleRes val conversationTimestamp: Int,
    @StyleRes val containerLayout: Int,
    val conversationImage: ImageViewStyle,
    @ColorInt val activationOverlayColor: Int,
    val conversationStatusStyle: MessageBoxConversationStatusStyle
)
