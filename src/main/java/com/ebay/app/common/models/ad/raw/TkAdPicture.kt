/*
 * Holds a picture's links; the value is null when the XML has no link.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdPicture(
    var links: List<TkAdPictureLink>? = null
)
