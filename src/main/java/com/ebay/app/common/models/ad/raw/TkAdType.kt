package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * Mirrors `<ad:type>`; value is the text of its `<ad:value>` child.
 */
@a_2
data class TkAdType(
    var value: String? = null
)
