package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * Both fields stay null when the matching attribute is missing from the input.
 */
@a_2
data class TkAdPictureLink(
    var href: String? = null,
    var rel: String? = null
)
