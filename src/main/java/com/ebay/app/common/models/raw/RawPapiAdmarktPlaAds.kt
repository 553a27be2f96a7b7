/*
 * Gson wrapper for the ad list under key iCasPlaAds; null if absent.
 */
package com.ebay.app.common.models.raw

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RawPapiAdmarktPlaAds(
    @SerializedName("iCasPlaAds") @Expose
    val admarktPlaAds: List<RawPapiAdmarktPlaAd>? = null
)
