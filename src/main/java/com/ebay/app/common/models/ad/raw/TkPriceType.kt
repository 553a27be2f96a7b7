/*
 * Price type wrapper holding one optional TkTypeValue for XML mapping.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkPriceType(
    @get:JvmName("getValue")
    var value: TkTypeValue? = null)
