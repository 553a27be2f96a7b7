/*
 * Holds a localized label and text value mapped from one XML element.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkTypeValue(
    @get:JvmName("getLocalizedLabel")
    var localizedLabel: String? = null,
    @get:JvmName("getValue")
    var value: String? = null)
