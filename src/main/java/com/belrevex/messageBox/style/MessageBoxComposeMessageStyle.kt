package com.belrevex.messageBox.style

import androidx.annotation.StyleRes

/**
 * Object to group style attributes related to view that contains edit text with icons
 *
 * @property composeMessageEditText [Int] style attribute for compose message view view
 * @property sendImageImageButton [Int] style attribute for button that sends attached image
 * @property sendMessageImageButton [Int] style attribute for button that send the text message
 * @property containerLayout [Int] style attribute for entire compose message view view
 */
data class MessageBoxComposeMessageStyle(
    @StyleRes
    val composeMessageEditText: Int,
    @StyleRes
    val sendImageImageButton: Int,
    @StyleRes
    val sendMessageImageButton: Int,
    @StyleRes
    val containerLayout: Int
)
