/*
 * Supplies the delete-button drawable for action mode styling.
 */
package com.belrevex.messageBox.style

import androidx.annotation.DrawableRes
import com.belrevex.messageBox.R

/**
 * Builder class for [MessageBoxActionModeStyle]
 */
class MessageBoxActionModeStyleBuilder {

    /**
     * Private and never reassigned here, so every build uses this drawable.
     */
    @DrawableRes
    private var deleteImageButton: Int = R.drawable.mb_image_menu_delete

    fun build() = MessageBoxActionModeStyle(
        deleteImageButton = deleteImageButton
    )
}
