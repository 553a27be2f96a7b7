package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * links stays null, not empty, when the XML holds no pic:link children.
 */
@a_2
data class TkAdPicture(
    var links: List<TkAdPictureLink>? = null
)
