/*
 * Holds the links read from one video element; the list is null when the element has none.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdVideo(

    var links: List<TkAdVideoLink>? = null
)
