/*
 * Pairs an image being sent with a profile image URL, sorting by the image message's date.
 */
package com.belrevex.messageBox.models

import java.util.Date

data class ConversationSendingImageViewModel(val sendingImage: SendingImageMessage, val profileImageUrl: String) : SortableMessage {
    override val sortByDate: Date = sendingImage.sortByDate

}
