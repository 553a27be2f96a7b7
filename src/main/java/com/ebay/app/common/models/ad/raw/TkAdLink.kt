package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * Raw link of an ad, read from and written to XML.
 */
@a_2
data class TkAdLink(
    var name: String? = null,
    var href: String? = null,
    var rel: String? = null)
