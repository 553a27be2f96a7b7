/*
 * Represents a picked place in one of three forms: map coordinates, an entered address, or a final
 * address.
 */
package com.belrevex.messageBox.meetme.hub.locationPicker

import com.belrevex.messageBox.models.Location

sealed class SelectedLocation {
    data class Coordinates(val location: Location) : SelectedLocation()
    data class Address(val address: String) : SelectedLocation()
    /**
     * Kept separate from Address, so a confirmed address can be told apart from one that is still
     * being entered.
     */
    data class FinalAddress(val address: String) : SelectedLocation()
}
