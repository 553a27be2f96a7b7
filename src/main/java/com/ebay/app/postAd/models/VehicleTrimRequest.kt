/*
 * Make, model and year, all as strings, that identify a vehicle for a trim lookup.
 */
package com.ebay.app.postAd.models

data class VehicleTrimRequest(val make: String, val model: String, val year: String)
