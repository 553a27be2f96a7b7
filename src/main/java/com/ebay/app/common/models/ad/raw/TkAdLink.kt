package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

/**
 * Raw link of an ad, read from and written to XML.
 */
@Xml
data class TkAdLink(
    var name: String? = null,
    var href: String? = null,
    var rel: String? = null)
