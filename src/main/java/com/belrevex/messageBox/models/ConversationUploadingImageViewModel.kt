/*
 * Pairs an image being uploaded with a profile image URL, and sorts by the upload's own date.
 */
package com.belrevex.messageBox.models

import java.util.Date

data class ConversationUploadingImageViewModel(
    val uploadingImage: UploadingImageMessage,
    val profileImageUrl: String
) : SortableMessage {
    override val sortByDate: Date
        get() = uploadingImage.sortByDate
}
