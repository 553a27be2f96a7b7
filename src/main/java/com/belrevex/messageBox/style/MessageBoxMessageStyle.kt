/*
 * Carries the finished message styling that MessageStyleBuilder.build produces.
 */
package com.belrevex.messageBox.style

import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes

/**
 * Text styles are style resources, three parts are ImageViewStyle groups, and four drawables cover
 * read, delivered, sent and failed states.
 */
data class MessageBoxMessageStyle(
    @StyleRes
    val message: Int,
    val messageImage: ImageViewStyle,
    @StyleRes
    val messageTimestamp: Int,
    val messageStatus: ImageViewStyle,
    val messageProfileImageView: ImageViewStyle,
    @DrawableRes val messageReadDrawable: Int,
    @DrawableRes val messageDeliveredDrawable: Int,
    @DrawableRes val messageSentDrawable: Int,
    @DrawableRes val messageFailedDrawable: Int
)
