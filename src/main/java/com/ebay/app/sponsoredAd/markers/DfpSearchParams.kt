/*
 * Parameters that need a slot position, a non-null model and search parameters.
 */
package com.ebay.app.sponsoredAd.markers

import com.ebay.app.search.models.SearchParameters
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

class DfpSearchParams(adPosition: Int,
                      dfpParamData: SponsoredAdModel,
                      searchParameters: SearchParameters) : BaseAdParams(adPosition, dfpParamData, searchParameters)
