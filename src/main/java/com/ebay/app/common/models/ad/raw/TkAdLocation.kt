/*
 * Holds one location's fields as read from or written to XML; each stays null when absent.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdLocation(
    var id: String? = null,
    var idName: String? = null,
    var localizedName: String? = null,
    var longitude: String? = null,
    var latitude: String? = null,
    var parentId: String? = null,
    var childrenCount: Int? = null
)
