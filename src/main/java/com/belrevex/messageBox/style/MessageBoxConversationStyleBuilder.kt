/*
 * Assembles the look of each conversation row: five text and layout styles, the conversation
 * image, an overlay color for activated rows and a nested status style. The image style and the
 * status style are created by their own builders as soon as this builder is constructed, so build
 * only copies the current references. Repeated build calls therefore share those same
 * ImageViewStyle and status style instances unless a caller assigns new ones in between.
 */
package com.belrevex.messageBox.style

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import com.belrevex.messageBox.R
import org.jetbrains.anko.withAlpha

/**
 * Builder class for [MessageBoxConversationStyle]
 */
class MessageBoxConversationStyleBuilder {

    @StyleRes
    private var conversationTitleStyle: Int = R.style.mb_style_conversationTitle

    @StyleRes
    private var conversationSubTitleStyle: Int = R.style.mb_style_conversationSubTitle

    @StyleRes
    private var conversationMostRecentMessageStyle: Int = R.style.mb_style_conversationMostRecentMessage

    @StyleRes
    private var conversationTimestampStyle: Int = R.style.mb_style_conversationTimestamp

    @StyleRes
    private var conversationRowStyle: Int = R.style.mb_style_conversation_row_style

    var conversationImage: ImageViewStyle = ImageViewStyleBuilder().apply {
        setStyle(R.style.mb_style_conversationImage)
    }.build()

    @ColorInt
    private var activationOverlayColor = Color.DKGRAY.withAlpha(55) // dark gray with alpha 55 of 255

    var conversationStatusStyle = MessageBoxConversationStatusStyleBuilder().build()

    fun build() = MessageBoxConversationStyle(
        conversationTitle = conversationTitleStyle,
        conversationSubTitle = conversationSubTitleStyle,
        conversationMostRecentMessage = conversationMostRecentMessageStyle,
        conversationTimestamp = conversationTimestampStyle,
        containerLayout = conversationRowStyle,
        conversationImage = conversationImage,
        activationOverlayColor = activationOverlayColor,
        conversationStatusStyle = conversationStatusStyle
    )
}
