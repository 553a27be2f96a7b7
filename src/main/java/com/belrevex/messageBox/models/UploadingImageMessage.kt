/*
 * An image upload entry that defaults to State.PENDING and dates itself at construction time.
 */
package com.belrevex.messageBox.models

import android.net.Uri
import java.util.Date

data class UploadingImageMessage(
    val uri: Uri,
    val messagePrefix: String,
    val state: State = State.PENDING,
    override val sortByDate: Date = Date()
) : SortableMessage
