/*
 * Enumerates map modes, including whether the initial map shows a pin and which of address and
 * coordinates is derived from the other.
 */
package com.belrevex.messageBox.meetme.hub.locationPicker

enum class MapState {
    INITIAL_WITH_PIN,
    INITIAL_WITHOUT_PIN,
    OTHER,
    ADDRESS_FROM_COORDINATES,
    COORDINATES_FROM_ADDRESS,
}
