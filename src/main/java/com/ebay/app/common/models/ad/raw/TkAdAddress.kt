/*
 * Holds one ad address as ten nullable strings, including coordinates, radius and a map-visibility
 * flag, with no parsing into numbers or booleans.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdAddress(
    var fullAddress: String? = null,
    var street: String? = null,
    var city: String? = null,
    var radius: String? = null,
    var state: String? = null,
    var zipCode: String? = null,
    var visibleOnMap: String? = null,
    var country: String? = null,
    var longitude: String? = null,
    var latitude: String? = null
)
