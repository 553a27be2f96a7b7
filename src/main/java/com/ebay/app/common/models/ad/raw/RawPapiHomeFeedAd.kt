/*
 * Gson model for one home-feed ad. Every field is nullable and defaults to null, so a key absent
 * from the JSON leaves that field null. @Expose only takes effect when the Gson instance excludes
 * fields that lack it.
 */
package com.ebay.app.common.models.ad.raw

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RawPapiHomeFeedAd(
    @Expose @SerializedName(value = "id") val id: String? = null,
    @Expose @SerializedName(value = "userId") val userId: String? = null,
    @Expose @SerializedName(value = "title") val title: String? = null,
    @Expose @SerializedName(value = "price") val price: RawPapiHomeFeedAdPrice? = null,
    @Expose @SerializedName(value = "pictureUrl") val pictureUrl: String? = null,
    @Expose @SerializedName(value = "features") val features: Set<String>? = null,
    @Expose @SerializedName(value = "specialAdType") val specialAdType: SpecialAdType? = null
)
