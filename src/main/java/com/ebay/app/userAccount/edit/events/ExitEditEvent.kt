package com.ebay.app.userAccount.edit.events

/**
 * The profile was saved, so the editor closes.
 */
class ExitEditEvent
