package com.ebay.app.userAccount.edit.events

/**
 * Tells the profile editor's screen whether there are changes that can be saved.
 */
data class UnsavedChangesEvent(val canSave: Boolean)
