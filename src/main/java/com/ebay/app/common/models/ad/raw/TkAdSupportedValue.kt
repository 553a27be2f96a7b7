package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * Text value with an optional localized label.
 *
 * Looks like: `<attr:supported-value localized-label="...">value</attr:supported-value>`
 */
@a_2
data class TkAdSupportedValue(
    var value: String? = null,
    var localizedLabel: String? = null
)
