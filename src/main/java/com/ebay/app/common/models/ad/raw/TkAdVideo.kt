package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * Serialized through TkAdVideo$$TypeAdapter. When the XML has no link children, links stays null
 * rather than becoming an empty list.
 */
@a_2
data class TkAdVideo(

    var links: List<TkAdVideoLink>? = null
)
