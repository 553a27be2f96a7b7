package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * Every field defaults to null when its XML attribute is absent.
 */
@a_2
data class TkFeatureGroupActive(
    var display: Boolean? = null,
    var name: String? = null,
    var group: String? = null,
    var localizedLabel: String? = null
)
