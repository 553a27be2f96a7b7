/*
 * Search-based parameters that also expose an optional ViewGroup as a property. The model may be
 * null.
 */
package com.ebay.app.sponsoredAd.markers

import android.view.ViewGroup
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

class SearchViewGroupParams(searchParameters: SearchParameters,
                            val viewGroup: ViewGroup?,
                            adPosition: Int,
                            dfpParamData: SponsoredAdModel?) : BaseAdParams(adPosition, dfpParamData, searchParameters)
