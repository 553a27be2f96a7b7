package com.ebay.app.userAccount.edit.events

/**
 * The user asked to pick a new profile photo.
 */
class ChangePhotoEvent
