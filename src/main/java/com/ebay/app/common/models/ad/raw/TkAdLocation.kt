package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * All fields are nullable with defaults, so any value absent from the XML stays null.
 */
@a_2
data class TkAdLocation(
    var id: String? = null,
    var idName: String? = null,
    var localizedName: String? = null,
    var longitude: String? = null,
    var latitude: String? = null,
    var parentId: String? = null,
    var childrenCount: Int? = null
)
