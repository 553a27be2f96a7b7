/*
 * Models an element whose text content becomes value and whose optional localized-label attribute
 * becomes localizedLabel.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.TextContent
import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdpropertyValue(
    @TextContent
    var value: String? = null,
    @Attribute(name = "localized-label")
    var localizedLabel: String? = null
)
