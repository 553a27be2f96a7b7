/*
 * Parameters carrying only a slot position and a non-null model.
 */
package com.ebay.app.sponsoredAd.markers

import com.ebay.app.sponsoredAd.models.SponsoredAdModel

class DfpParams(
        adPosition: Int,
        dfpParamData: SponsoredAdModel) : BaseAdParams(adPosition, dfpParamData)
