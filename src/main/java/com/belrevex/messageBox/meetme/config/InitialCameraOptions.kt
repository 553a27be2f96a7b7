/*
 * Immutable starting camera settings, with DEFAULT as the fallback instance.
 */
package com.belrevex.messageBox.meetme.config

data class InitialCameraOptions(
    val initialSearchQuery: String,
    val initialZoomLevel: Float
) {
    companion object {
        val DEFAULT = InitialCameraOptions(
            initialSearchQuery = "",
            initialZoomLevel = 0f
        )
    }
}
