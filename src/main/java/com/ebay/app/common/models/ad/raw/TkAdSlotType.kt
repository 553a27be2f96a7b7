/*
 * Wraps one optional string value of an ad slot's type.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdSlotType(
        var value: String? = null
)
