/*
 * Parameters with a position and a non-null model, and nothing else.
 */
package com.ebay.app.sponsoredAd.markers

import com.ebay.app.sponsoredAd.models.SponsoredAdModel

class DfpSimpleParams(adPosition: Int,
                      dfpParamData: SponsoredAdModel) : BaseAdParams(adPosition, dfpParamData)
