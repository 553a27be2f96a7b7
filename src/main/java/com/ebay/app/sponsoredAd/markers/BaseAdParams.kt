/*
 * Abstract base for ad placement parameters, holding a slot position, an optional model and
 * optional search parameters.
 */
package com.ebay.app.sponsoredAd.markers

import com.ebay.app.search.models.SearchParameters
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

abstract class BaseAdParams(private val adPosition: Int,
                            val dfpParamData: SponsoredAdModel?,
                            val searchParameters: SearchParameters? = null)
