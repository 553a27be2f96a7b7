package com.ebay.app.userAccount.edit.events

/**
 * A text handed to the profile editor: the path of a picture that was prepared for upload.
 */
data class TextEvent(val text: String)
