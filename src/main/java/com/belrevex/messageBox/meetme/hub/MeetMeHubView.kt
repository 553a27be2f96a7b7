/*
 * Screen operations the presenter calls: show text or an error string resource for each field,
 * where null clears the error; open pickers; return the meeting time; read the typed address;
 * close.
 */
package com.belrevex.messageBox.meetme.hub

import com.belrevex.messageBox.adapters.viewHolders.MessageViewContract2

interface MeetMeHubView : MessageViewContract2 {
    fun setMeetingTime(timeInMillis: Long)
    fun showLocationError(locationError: Int?)
    fun showLocation(location: String)
    fun showDateError(dateErrorText: Int?)
    fun showDate(date: String)
    fun showTimePicker()
    fun showTimeError(timeErrorText: Int?)
    fun showTime(time: String)
    fun showDatePicker()
    fun showLocationPicker()
    fun close()

    fun getAddress(): String
}
