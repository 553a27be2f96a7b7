/*
 * Holds two optional URL strings taken from element attributes.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdSrpTreebay(
        var searchUrl: String? = null,
        var itemUrl: String? = null
)
