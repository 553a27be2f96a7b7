/*
 * Picker screen state, which starts at zoom 18 with the map reset, no pin and empty input.
 */
package com.belrevex.messageBox.meetme.hub.locationPicker

data class UiModel(
    val zoomLevel: Float = 18f,
    val locationModel: MapUpdate = MapUpdate.Reset,
    val mapState: MapState = MapState.INITIAL_WITHOUT_PIN,
    val inputModel: InputState = InputState.Empty
)
