package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * value is null when no "types:value" child appears.
 */
@a_2
data class TkPriceType(
    @get:JvmName("getValue")
    var value: TkTypeValue? = null)
