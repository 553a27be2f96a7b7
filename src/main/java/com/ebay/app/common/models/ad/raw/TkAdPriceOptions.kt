/*
 * Holds the price-option list read from or written as XML.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdPriceOptions(
    var priceOptions: MutableList<TkAdPriceOption>? = null
)
