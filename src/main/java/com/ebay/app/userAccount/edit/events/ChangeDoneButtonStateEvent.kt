/*
 * Event whose single flag says whether the done button is enabled.
 */
package com.ebay.app.userAccount.edit.events

data class ChangeDoneButtonStateEvent(val enable: Boolean)
