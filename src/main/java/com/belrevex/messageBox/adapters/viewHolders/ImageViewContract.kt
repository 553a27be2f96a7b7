package com.belrevex.messageBox.adapters.viewHolders

/**
 * Adds the meet-me row's field setters to the set, update, attach and detach methods of
 * MessageViewContract2.
 */
internal interface ImageViewContract : MessageViewContract2 {

    fun setStatusText(stringRes: Int)

    fun setAddress(location: String)

    fun setMapVisible(visible: Boolean)

    fun setStatusColor(colorRes: Int)

    fun setTimestamp(timeStamp: String)

    fun setCancelVisible(visible: Boolean)

    fun openMeetMeHub(addressString: String)

    fun setAnswerButtonsVisible(visible: Boolean)

    fun setRetryVisible(visible: Boolean)
}
