package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

/**
 * Text value with an optional localized label.
 *
 * Looks like: `<attr:supported-value localized-label="...">value</attr:supported-value>`
 */
@Xml
data class TkAdSupportedValue(
    var value: String? = null,
    var localizedLabel: String? = null
)
