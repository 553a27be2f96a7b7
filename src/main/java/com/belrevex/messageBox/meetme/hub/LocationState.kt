/*
 * Location selection state: idle, a resolved address, or an error message.
 */
package com.belrevex.messageBox.meetme.hub

sealed class LocationState {
    object Idle : LocationState()
    data class Content(val address: String) : LocationState()
    data class Error(val error: String = "") : LocationState()
}
