/*
 * Gson model for the nested price of a product listing ad, with nullable, defaulted fields. The
 * JSON key priceType fills the property named type.
 */
package com.ebay.app.common.models.raw

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

data class RawPapiAdmarktPlaAdPrice(
    @SerializedName("currency") @Expose
    val currency: String? = null,
    @SerializedName("amount") @Expose
    val amount: BigDecimal? = null,
    @SerializedName("priceType") @Expose
    val type: String? = null,
    @SerializedName("highestPrice") @Expose
    val highestPrice: BigDecimal? = null
)
