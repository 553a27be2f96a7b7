/*
 * Holds the optional position attribute read from or written to XML.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdVipInline(
    @Attribute
    var position: String? = null
)
