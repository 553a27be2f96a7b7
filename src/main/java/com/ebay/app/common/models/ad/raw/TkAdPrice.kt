/*
 * Carries a parsed price: the amount as raw text, plus price type and currency code objects.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdPrice(
    var amount: String? = null,
    var priceType: TkPriceType? = null,
    var currencyIsoCode: TkCurrencyIsoCode? = null
)
