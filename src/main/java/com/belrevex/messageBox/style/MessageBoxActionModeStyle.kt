package com.belrevex.messageBox.style

/**
 * Object to group style attributes related to action mode
 *
 * @property deleteImageButton [Int] drawable for the delete button
 */
data class MessageBoxActionModeStyle(
    val deleteImageButton: Int
)
