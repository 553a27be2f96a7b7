/*
 * Holds the optional list of active features mapped from XML.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkFeaturesActive(
    @get:JvmName("getFeature")
    var feature: List<TkFeatureActive>? = null)
