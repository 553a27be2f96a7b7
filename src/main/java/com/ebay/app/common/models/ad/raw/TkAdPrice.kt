package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * Each field stays null when its child element is missing.
 */
@a_2
data class TkAdPrice(
    var amount: String? = null,
    var priceType: TkPriceType? = null,
    var currencyIsoCode: TkCurrencyIsoCode? = null
)
