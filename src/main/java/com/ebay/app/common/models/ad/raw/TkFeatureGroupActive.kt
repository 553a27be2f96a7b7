/*
 * Plain holder for a feature group's display flag, name, group and localized label.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkFeatureGroupActive(
    var display: Boolean? = null,
    var name: String? = null,
    var group: String? = null,
    var localizedLabel: String? = null
)
