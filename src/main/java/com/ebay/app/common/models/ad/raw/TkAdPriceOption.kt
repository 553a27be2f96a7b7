/*
 * Holds one price option's name, localized label and ad properties.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdPriceOption(
    var adProperties: MutableList<TkAdProperty>? = null,

    var localizedLabel: String? = null,

    var name: String? = null
)
