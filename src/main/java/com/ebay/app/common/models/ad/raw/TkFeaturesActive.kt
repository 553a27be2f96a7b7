package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * feature stays null, not empty, when no "feat:feature-active" child was read.
 */
@a_2
data class TkFeaturesActive(
    @get:JvmName("getFeature")
    var feature: List<TkFeatureActive>? = null)
