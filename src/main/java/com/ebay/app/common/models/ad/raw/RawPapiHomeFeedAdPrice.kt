package com.ebay.app.common.models.ad.raw

import com.google.gson.a.a_2
import com.google.gson.a.c
import java.math.BigDecimal

/**
 * amount and highestPrice are BigDecimal, so prices keep their exact decimal value.
 */
data class RawPapiHomeFeedAdPrice(
    @a_2 @c(a = "currency") val currency: String? = null,
    @a_2 @c(a = "type") val type: String? = null,
    @a_2 @c(a = "amount") val amount: BigDecimal? = null,
    @a_2 @c(a = "highestPrice") val highestPrice: BigDecimal? = null
)
