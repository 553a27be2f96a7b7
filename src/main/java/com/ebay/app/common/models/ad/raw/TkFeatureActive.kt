package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * Every field defaults to null when its XML part is absent.
 */
@a_2
data class TkFeatureActive(
    var display: String? = null,
    var name: String? = null,
    var startDateTime: String? = null,
    var endDateTime: String? = null
)
