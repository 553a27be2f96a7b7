/*
 * Parameters with the slot position fixed at 0 and only a model.
 */
package com.ebay.app.sponsoredAd.markers

import com.ebay.app.sponsoredAd.models.SponsoredAdModel

class ZeroPositionDfpParams(
        dfpParamData: SponsoredAdModel) : BaseAdParams(0, dfpParamData)
