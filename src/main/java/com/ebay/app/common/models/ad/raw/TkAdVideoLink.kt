package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * Both fields map to XML attributes, and either is null when its attribute is absent.
 */
@a_2
data class TkAdVideoLink (
    var href: String? = null,
    var rel: String? = null
)
