package com.ebay.app.userAccount.edit.events

/**
 * The user asked to remove the profile photo.
 */
class RemovePhotoRequestEvent
