/*
 * Lists the updates that can be applied to the map.
 */
package com.belrevex.messageBox.meetme.hub.locationPicker

import com.belrevex.messageBox.models.Location

sealed class MapUpdate {
    object Reset : MapUpdate()
    object Idle : MapUpdate()
    /**
     * Carries a validated address, which defaults to an empty string.
     */
    data class Validated(val address: String = "") : MapUpdate()
    /**
     * Pairs an address with its location. Either one may be left at its default, an empty string
     * or a default Location.
     */
    data class Content(val address: String = "", val location: Location = Location()) : MapUpdate()
    object Other : MapUpdate()
}
