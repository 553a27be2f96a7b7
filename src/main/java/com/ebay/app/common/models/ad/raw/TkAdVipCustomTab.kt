/*
 * Holds the four string attributes of one custom tab element; absent attributes stay null.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdVipCustomTab(
        var labelIcon: String? = null,
        var labelText: String? = null,
        var id: String? = null,
        var targetURL: String? = null
)
