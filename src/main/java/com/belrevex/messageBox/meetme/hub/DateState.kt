/*
 * Date selection state: nothing chosen, a chosen year-month-day, or an error message.
 */
package com.belrevex.messageBox.meetme.hub

sealed class DateState {
    object Unset : DateState()
    data class Content(val year: Int, val month: Int, val day: Int) : DateState()
    data class Error(val error: String = "") : DateState()
}
