/*
 * Holds one picture link's href and rel as nullable strings for XML binding.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdPictureLink(
    var href: String? = null,
    var rel: String? = null
)
