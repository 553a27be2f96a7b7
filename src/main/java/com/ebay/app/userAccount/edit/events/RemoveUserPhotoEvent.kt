package com.ebay.app.userAccount.edit.events

/**
 * The user confirmed removing the profile photo.
 */
class RemoveUserPhotoEvent
