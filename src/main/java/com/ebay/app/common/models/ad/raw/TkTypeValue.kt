package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * localizedLabel comes from an attribute and value comes from the element text.
 */
@a_2
data class TkTypeValue(
    @get:JvmName("getLocalizedLabel")
    var localizedLabel: String? = null,
    @get:JvmName("getValue")
    var value: String? = null)
