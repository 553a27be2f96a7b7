/*
 * Events that drive the location picker: an idle signal, map moves, typed or initial addresses,
 * and repository lookup results. Interim and final lookups are separate types, so a handler can
 * react to each one differently.
 */
package com.belrevex.messageBox.meetme.hub.locationPicker

import com.belrevex.messageBox.models.Location
import com.belrevex.messageBox.repositories.LocationRepository

sealed class LocationPickerEvent {
    data class OnLocationSetWithInput(val latestInput: String) : LocationPickerEvent()
    object Idle : LocationPickerEvent()
    data class LocationChanged(val location: Location) : LocationPickerEvent()
    data class AddressChanged(val address: String) : LocationPickerEvent()
    data class InitialAddressChanged(val address: String) : LocationPickerEvent()
    data class LocationReceived(val locationWithAddress: LocationRepository.LocationResult) : LocationPickerEvent()
    data class FinalLocationReceived(val locationWithAddress: LocationRepository.LocationResult) : LocationPickerEvent()
}
