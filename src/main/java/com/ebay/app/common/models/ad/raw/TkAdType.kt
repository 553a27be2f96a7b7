/*
 * Holds the optional ad type text that TkAdType$$TypeAdapter reads and writes.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdType(
    var value: String? = null
)
