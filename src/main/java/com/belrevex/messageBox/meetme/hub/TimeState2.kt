package com.belrevex.messageBox.meetme.hub

/**
 * Time field states: Idle before a pick, Content holding hour and min, and Error set by a failed
 * submit.
 */
sealed class TimeState2 {
    object Idle : TimeState2()
    data class Content(val hour: Int, val min: Int) : TimeState2()
    data class Error(val error: String = "") : TimeState2()
}
