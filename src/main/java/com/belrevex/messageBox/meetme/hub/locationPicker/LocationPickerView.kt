/*
 * Rendering operations the presenter calls on the picker screen, including nullable zoom and error
 * values; the presenter passes null to setErrorMessage to clear the error.
 */
package com.belrevex.messageBox.meetme.hub.locationPicker

import com.belrevex.messageBox.adapters.viewHolders.MessageViewContract2
import com.belrevex.messageBox.models.Location

internal interface LocationPickerView: MessageViewContract2 {
    fun setZoom(zoomLevel: Int?)
    fun showAddressText(text: String)
    fun setSearchVisible(searchVisible: Boolean)
    fun showLocation(zoomLevel: Float, location: Location)
    fun setErrorMessage(messageStringId: Int?)
    fun setInputText(inputText: String)
    fun setInputEnabled(inputEnabled: Boolean)
    fun showMap()
}
