/*
 * Latitude and longitude pair; both are zero unless given.
 */
package com.belrevex.messageBox.models

data class Location(val lat: Double = 0.0, val lon: Double = 0.0)
