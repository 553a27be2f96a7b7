package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * Wraps the TkAdPriceOption list; it stays null when no child was read.
 */
@a_2
data class TkAdPriceOptions(
    var priceOptions: MutableList<TkAdPriceOption>? = null
)
