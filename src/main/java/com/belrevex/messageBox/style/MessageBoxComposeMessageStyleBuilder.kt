/*
 * Gathers the compose view's four style resources and passes them unchanged to
 * MessageBoxComposeMessageStyle.
 */
package com.belrevex.messageBox.style

import androidx.annotation.StyleRes
import com.belrevex.messageBox.R

/**
 * Builder class for [MessageBoxComposeMessageStyle]
 */
class MessageBoxComposeMessageStyleBuilder {

    /**
     * Private with no setter, so each built style carries these library defaults.
     */
    @StyleRes
    private var composeMessageInputStyle: Int = R.style.mb_style_composeMessageInput

    @StyleRes
    private var sendImageButtonStyle: Int = R.style.mb_style_sendImageButton

    @StyleRes
    private var sendMessageButtonStyle: Int = R.style.mb_style_sendMessageButton

    @StyleRes
    private var composeViewStyle: Int = R.style.mb_style_compose_view

    /**
     * Builder names differ from the style's fields: composeMessageInputStyle fills
     * composeMessageEditText and composeViewStyle fills containerLayout.
     */
    fun build(): MessageBoxComposeMessageStyle = MessageBoxComposeMessageStyle(
        composeMessageEditText = composeMessageInputStyle,
        sendImageImageButton = sendImageButtonStyle,
        sendMessageImageButton = sendMessageButtonStyle,
        containerLayout = composeViewStyle
    )
}
