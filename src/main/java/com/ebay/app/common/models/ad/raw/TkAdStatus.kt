/*
 * Holds the optional status text that TkAdStatus$$TypeAdapter reads and writes.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdStatus(
    var value: String? = null
)
