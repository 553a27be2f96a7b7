/*
 * Plain holder for a feature's display and name attributes and its start and end date-time text.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkFeatureActive(
    var display: String? = null,
    var name: String? = null,
    var startDateTime: String? = null,
    var endDateTime: String? = null
)
