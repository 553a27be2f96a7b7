/*
 * Collects the Ad view title, price and image styles and hands them to MessageBoxAdViewStyle in
 * build.
 */
package com.belrevex.messageBox.style

import androidx.annotation.StyleRes
import com.belrevex.messageBox.R

/**
 * Builder class for [MessageBoxAdViewStyle]
 */
class MessageBoxAdViewStyleBuilder {

    /**
     * Private with no setter, so title and price always keep these defaults.
     */
    @StyleRes
    private var conversationAdTitleStyle: Int = R.style.mb_style_conversationAdTitle

    @StyleRes
    private var conversationAdPriceStyle: Int = R.style.mb_style_conversationAdPrice

    /**
     * Built once per builder instance; assign a different ImageViewStyle before build to change
     * the image.
     */
    var conversationAdImage: ImageViewStyle = ImageViewStyleBuilder().apply {
        setStyle(R.style.mb_style_conversationAdImage)
    }.build()

    fun build() = MessageBoxAdViewStyle(
        conversationAdTitle = conversationAdTitleStyle,
        conversationAdPrice = conversationAdPriceStyle,
        conversationAdImage = conversationAdImage
    )
}
