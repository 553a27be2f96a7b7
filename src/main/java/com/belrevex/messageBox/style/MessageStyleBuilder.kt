/*
 * Assembles MessageBoxMessageStyle from a text style, a timestamp style, three ImageViewStyle
 * groups and four status drawables. Only message and the three image styles are public vars, so
 * those are the parts a caller can change before build.
 */
package com.belrevex.messageBox.style

import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import com.belrevex.messageBox.R

class MessageStyleBuilder {

    /**
     * Unlike the timestamp style, this starts at 0 rather than a library style resource.
     */
    @StyleRes
    var message: Int = 0

    var messageImage: ImageViewStyle = ImageViewStyleBuilder().apply {
        setStyle(R.style.mb_style_messageImage)
    }.build()

    @DrawableRes
    private var messageReadDrawable: Int = 0

    @DrawableRes
    private var messageDeliveredDrawable: Int = 0

    @DrawableRes
    private var messageSentDrawable: Int = 0

    @DrawableRes
    private var messageFailedDrawable: Int = R.drawable.mb_message_status_failed

    @StyleRes
    private var messageTimestamp: Int = R.style.mb_style_messageTimestamp

    var messageStatus: ImageViewStyle = ImageViewStyleBuilder().apply {
        setStyle(R.style.mb_style_messageStatus)
    }.build()

    /**
     * The profile image starts from the messageProfile style, then sets the failed and placeholder
     * drawables to 0, overriding whatever ImageViewStyleBuilder would otherwise use.
     */
    var messageProfileImageView: ImageViewStyle = ImageViewStyleBuilder().apply {
        setStyle(R.style.mb_style_messageProfile)
        setFailedDrawable(0)
        setPlaceholderDrawable(0)
    }.build()

    fun build() = MessageBoxMessageStyle(
        message = message,
        messageImage = messageImage,
        messageTimestamp = messageTimestamp,
        messageStatus = messageStatus,
        messageProfileImageView = messageProfileImageView,
        messageReadDrawable = messageReadDrawable,
        messageDeliveredDrawable = messageDeliveredDrawable,
        messageSentDrawable = messageSentDrawable,
        messageFailedDrawable = messageFailedDrawable
    )
}
