package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * Both URLs are read as attributes, not child elements, and either may be null.
 */
@a_2
data class TkAdSrpTreebay(
        var searchUrl: String? = null,
        var itemUrl: String? = null
)
