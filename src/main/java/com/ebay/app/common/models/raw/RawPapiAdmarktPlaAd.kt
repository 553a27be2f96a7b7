/*
 * Gson model for one product listing ad: id, title, business name, channel, a nested price object
 * and two URLs parsed as URI. Every property defaults to null, so any missing JSON key stays null.
 */
package com.ebay.app.common.models.raw

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.math.BigDecimal
import java.net.URI

data class RawPapiAdmarktPlaAd(
    @SerializedName("id") @Expose
    val id: String? = null,
    @SerializedName("title") @Expose
    val title: String? = null,
    @SerializedName("businessName") @Expose
    val businessName: String? = null,
    @SerializedName("channelId") @Expose
    val channelId: BigDecimal? = null,
    @SerializedName("price") @Expose
    val price: RawPapiAdmarktPlaAdPrice? = null,
    @SerializedName("pictureUrl") @Expose
    val pictureUrl: URI? = null,
    @SerializedName("productUrl") @Expose
    val productUrl: URI? = null
)
