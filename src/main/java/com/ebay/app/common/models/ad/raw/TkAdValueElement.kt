/*
 * Holds a value element's text and its optional localized label.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Suppress("unused")
@Xml
data class TkAdValueElement(
  var value: String? = null,
  var localizedLabel: String? = null
)
