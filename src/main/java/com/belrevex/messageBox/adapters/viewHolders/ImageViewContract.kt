package com.belrevex.messageBox.adapters.viewHolders

/**
 * Adds image-row field setters to the set, update, attach and detach methods of
 * MessageViewContract2.
 */
internal interface ImageViewContract : MessageViewContract2 {

    fun setPosition(markerImage: Int)

    fun setText(text: String)

    fun setVisible(visible: Boolean)

    fun setColor(timestampColor: Int)

    fun setTimestamp(timeStamp: String)

    fun setSelected(selected: Boolean)

    fun setImageUrl(messageImage: String)

    fun setLoading(loading: Boolean)

    fun setRetryVisible(visible: Boolean)
}
