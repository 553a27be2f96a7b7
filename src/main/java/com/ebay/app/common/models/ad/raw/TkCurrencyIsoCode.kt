/*
 * Wraps one optional types:value child element, parsed as a TkTypeValue.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkCurrencyIsoCode(
    @Element(name = "types:value")
    var value: TkTypeValue? = null
)
