package com.belrevex.messageBox.style

import androidx.annotation.StyleRes

/**
 * Object to group style attributes related to Ad view text
 *
 * @property conversationAdTitle [Int] style attribute for Ad view title
 * @property conversationAdPrice [Int] style attribute for Ad view price
 * @property conversationAdImage [ImageViewStyle] style attributes for Ad view image
 */
data class MessageBoxAdViewStyle(
    @StyleRes val conversationAdTitle: Int,
    @StyleRes val conversationAdPrice: Int,
    val conversationAdImage: ImageViewStyle
)
