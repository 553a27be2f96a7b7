/*
 * Wraps one optional TkTypeValue, read from a types:value child element.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdPriceFrequency(
    var value: TkTypeValue? = null
)
