/*
 * Holds the href and rel attribute values of one video link.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdVideoLink (
    var href: String? = null,
    var rel: String? = null
)
