/*
 * Gson maps the JSON "trimOptions" field here; the list may be null.
 */
package com.ebay.app.postAd.models

import com.google.gson.annotations.SerializedName

data class VehicleTrimOptions(@SerializedName("trimOptions")var trimOptions: List<String>?)
