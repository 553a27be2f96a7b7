package com.belrevex.messageBox.adapters.viewHolders

/**
 * Handles clicks on any profile image.
 */
interface ProfileClickHandler {

    /**
     * Fires when a click on the profile image has occurred.
     */
    fun onProfileClicked()
}
