/*
 * Time selection state: unset, or a chosen time in milliseconds.
 */
package com.belrevex.messageBox.meetme.hub

sealed class TimeState {
    object Unset : TimeState()
    data class Content(val timeInMillis: Long) : TimeState()
}
