/*
 * Five states a MeetMe message can hold; no transitions are defined.
 */
package com.belrevex.messageBox.adapters.viewHolders

enum class MeetMeMessageStatus {
    PENDING,
    PROPOSED,
    ACCEPTED,
    DECLINED,
    FAILED
}
