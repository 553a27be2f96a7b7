/*
 * Gson model for an ad's price. amount and highestPrice parse as BigDecimal, which keeps exact
 * decimal values, and any missing key stays null.
 */
package com.ebay.app.common.models.ad.raw

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class RawPapiHomeFeedAdPrice(
    @Expose @SerializedName(value = "currency") val currency: String? = null,
    @Expose @SerializedName(value = "type") val type: String? = null,
    @Expose @SerializedName(value = "amount") val amount: BigDecimal? = null,
    @Expose @SerializedName(value = "highestPrice") val highestPrice: BigDecimal? = null
)
