/*
 * Search-based parameters where the model may be null, and search parameters come first in the
 * constructor.
 */
package com.ebay.app.sponsoredAd.markers

import com.ebay.app.search.models.SearchParameters
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

class SearchDfpPlainParams(searchParameters: SearchParameters,
                           adPosition: Int,
                           dfpParamData: SponsoredAdModel?) : BaseAdParams(adPosition, dfpParamData, searchParameters)
