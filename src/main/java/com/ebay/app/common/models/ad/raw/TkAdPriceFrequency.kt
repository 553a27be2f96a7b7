package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * value is null when the types:value child is missing.
 */
@a_2
data class TkAdPriceFrequency(
    var value: TkTypeValue? = null
)
