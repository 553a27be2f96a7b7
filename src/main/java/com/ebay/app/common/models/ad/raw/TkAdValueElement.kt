package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * Mirrors `<attr:value>`: text content plus an optional localized-label attribute.
 */
@Suppress("unused")
@a_2
data class TkAdValueElement(
  var value: String? = null,
  var localizedLabel: String? = null
)
