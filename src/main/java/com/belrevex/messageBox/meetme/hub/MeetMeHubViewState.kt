/*
 * Immutable snapshot of the time, date and address states. The initial state leaves all three
 * empty and without errors.
 */
package com.belrevex.messageBox.meetme.hub

data class MeetMeHubViewState(val timeState: TimeState2,
                              val dateState: DateState,
                              val addressState: LocationState
) {
    companion object {
        val initial = MeetMeHubViewState(TimeState2.Idle, DateState.Unset, LocationState.Idle)
    }
}
