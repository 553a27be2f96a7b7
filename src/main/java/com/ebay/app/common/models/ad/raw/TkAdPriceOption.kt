package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * All fields default to null, so an element missing any attribute or child still builds.
 */
@a_2
data class TkAdPriceOption(
    var adProperties: MutableList<TkAdProperty>? = null,

    var localizedLabel: String? = null,

    var name: String? = null
)
