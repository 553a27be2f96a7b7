/*
 * Search-based parameters taking the same arguments in the same order as the plain variant, except
 * that the model must be non-null.
 */
package com.ebay.app.sponsoredAd.markers

import com.ebay.app.search.models.SearchParameters
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

class SearchDfpPositionParams(searchParameters: SearchParameters,
                              adPosition: Int,
                              dfpParamData: SponsoredAdModel) : BaseAdParams(adPosition, dfpParamData, searchParameters)
