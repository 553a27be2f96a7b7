/*
 * Event carrying one error string, compared by value as a data class.
 */
package com.ebay.app.userAccount.edit.events

data class UserProfileUpdateErrorEvent(val error: String)
